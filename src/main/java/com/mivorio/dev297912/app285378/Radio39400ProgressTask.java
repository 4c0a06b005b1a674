/*
 * Updates the playback position from the audio service on the seek bar and the time text. While
 * the service is playing it posts the screen's positionUpdater again one second later, so updates
 * stop once playback stops.
 */
package com.mivorio.dev297912.app285378;

final class Radio39400ProgressTask
  implements Runnable
{
  final Radio39400 radio;

  Radio39400ProgressTask(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int j = this.radio.audioService.getCurrentPosition();
        // A position of -1 shows 0:00, yet the seek bar is still given -1.
        if (j != -1)
        {
          this.radio.seekBar.setProgress(j);
          this.radio.setTimeText(TimeFormatter.format(j));
        }
        else
        {
          this.radio.seekBar.setProgress(j);
          this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying())
          this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000L);
      }
      else
      {
        // With no seek bar, the play state is refreshed and only the time text changes; the next
        // update is posted through timeCurrentView instead.
        Radio39400.refreshPlayState();
        int i = this.radio.audioService.getCurrentPosition();
        if (i != -1)
          this.radio.setTimeText(TimeFormatter.format(i));
        else
          this.radio.setTimeText("0:00");
        if (this.radio.audioService.isPlaying())
          this.radio.timeCurrentView.postDelayed(this.radio.positionUpdater, 1000L);
      }
    }
  }
}
