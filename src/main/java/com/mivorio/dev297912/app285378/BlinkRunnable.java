package com.mivorio.dev297912.app285378;

final class BlinkRunnable
  implements Runnable
{
  final Radio39316 radio;

  BlinkRunnable(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  // Toggles the visibility of the current time view
  public final void run()
  {
    if (this.radio.currentTimeView != null)
    {
      // Visible (0) when debugFlag was true, INVISIBLE (4, keeping layout space) when false. The
      // flag then flips, so successive runs alternate.
      if (this.radio.debugFlag)
        this.radio.currentTimeView.setVisibility(0);
      else
        this.radio.currentTimeView.setVisibility(4);
      this.radio.debugFlag = !this.radio.debugFlag;
    }
  }
}
