package com.mivorio.dev297912.app285378;

/**
 * Updates the seek bar and elapsed time, then reposts itself every 1000 ms while playing.
 */
final class ProgressUpdateRunnable2
  implements Runnable
{
  final Radio39316 radio;

  ProgressUpdateRunnable2(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int i2 = this.radio.audioService.getCurrentPosition();
        // A position of -1 is shown as "0:00", though the bar still receives -1.
        if (i2 != -1)
        {
          this.radio.seekBar.setProgress(i2);
          this.radio.setCurrentTime(TimeFormatter.format(i2));
        }
        else
        {
          this.radio.seekBar.setProgress(i2);
          this.radio.setCurrentTime("0:00");
        }
        // No repost once playback stops, so the loop ends until positionUpdater is posted again.
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        Radio39316.showsCurrentTime();
        int i1 = this.radio.audioService.getCurrentPosition();
        if (i1 != -1)
          this.radio.setCurrentTime(TimeFormatter.format(i1));
        else
          this.radio.setCurrentTime("0:00");
        // The repost goes through currentTimeView, so that view must be non-null while playing.
        if (this.radio.audioService.isPlaying())
          this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
