package com.mivorio.dev297912.app285378;

final class Radio39400BlinkTask
  implements Runnable
{
  final Radio39400 radio;

  Radio39400BlinkTask(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  // Shows or hides the elapsed-time view and flips the flag, so repeated runs make it blink.
  @Override
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // 0 is View.VISIBLE and 4 is View.INVISIBLE; each run flips pendingAutoPlay, so it
      // alternates with every blink.
      if (this.radio.pendingAutoPlay)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      this.radio.pendingAutoPlay = !this.radio.pendingAutoPlay;
    }
  }
}
