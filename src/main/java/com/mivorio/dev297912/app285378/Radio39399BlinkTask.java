package com.mivorio.dev297912.app285378;

final class Radio39399BlinkTask
  implements Runnable
{
  final Radio39399 radio;

  Radio39399BlinkTask(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  // Shows or hides the elapsed-time view and flips the flag, so repeated runs make it blink.
  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE; invisible keeps its layout space, so nearby
      // views do not shift.
      if (this.radio.blinkVisible)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      this.radio.blinkVisible = !this.radio.blinkVisible;
    }
  }
}
