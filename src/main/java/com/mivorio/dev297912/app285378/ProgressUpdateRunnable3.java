/*
 * Updates the elapsed-time text from the bound audio service, and also the seek bar when one
 * exists. It then posts radio.timeUpdater again one second later, but only while the service
 * reports playing, so the updates stop by themselves once playback halts.
 */
package com.mivorio.dev297912.app285378;

/**
 * Updates the playback progress and reschedules itself while playing.
 */
final class ProgressUpdateRunnable3 implements Runnable
{
	final Radio41286 radio;

	ProgressUpdateRunnable3(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// Service bound?
		if ( radio.audioService != null )
		{
			if ( radio.seekBar != null )
			{
				// Update seek bar position and time:
				int progressTime = radio.audioService.getCurrentPosition();
				// A position of -1 is shown as 0:00, while the seek bar is still given -1 as its
				// progress.
				if ( progressTime != -1 )
				{
					radio.seekBar.setProgress(progressTime);
					radio.setTimeText(TimeFormatter.format(progressTime));
				}
				else
				{
					radio.seekBar.setProgress(progressTime);
					radio.setTimeText("0:00");
				}

				if ( radio.audioService.isPlaying() )
				{
					radio.seekBar.postDelayed(radio.timeUpdater, 1000);
				}
			}
			else
			{
				// Update time only..
				radio.getPlayMode();
				int progressTime = radio.audioService.getCurrentPosition();

				if ( progressTime != -1 )
				{
					radio.setTimeText(TimeFormatter.format(progressTime));
				}
				else
				{
					radio.setTimeText("0:00");
				}

				if ( radio.audioService.isPlaying() )
				{
					radio.timeCurrent.postDelayed(radio.timeUpdater, 1000);
				}
			}
		}
	}
}
