/*
 * Runnable that blinks Radio39394's time view, using the radio's customFlag as the phase bit that
 * each run inverts.
 */
package com.mivorio.dev297912.app285378;

final class AltBlinkRunnable
  implements Runnable
{
  final Radio39394 radio;

  AltBlinkRunnable(Radio39394 paramRadio39394)
  {
    this.radio = paramRadio39394;
  }

  // Toggles the visibility of the current time view
  public final void run()
  {
    if (this.radio.timeCurrentView != null)
    {
      // 0 is VISIBLE and 4 is INVISIBLE, which keeps the view's layout space.
      if (this.radio.customFlag)
        this.radio.timeCurrentView.setVisibility(0);
      else
        this.radio.timeCurrentView.setVisibility(4);
      this.radio.customFlag = !this.radio.customFlag;
    }
  }
}
