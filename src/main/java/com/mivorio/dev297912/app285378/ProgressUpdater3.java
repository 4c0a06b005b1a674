package com.mivorio.dev297912.app285378;

/**
 * Updates the elapsed time, and the seek bar when there is one. It reposts itself every 1000 ms
 * while the service is playing.
 */
final class ProgressUpdater3 implements Runnable
{
    // Reference
    final Radio41222 activity;
    ProgressUpdater3(Radio41222 activity)
    {
        this.activity = activity;
    }
    
	@Override
	public final void run()
	{
        int currentTime = 0;
		if (activity.audioService != null)
		{
			if (activity.seekBar != null)
			{
				// Set the progress bar's position
				currentTime = activity.audioService.getCurrentPosition();
				// A position of -1 means the service can't report one, so the time text falls back
				// to 0:00.
				if (currentTime != -1)
				{
					// Able to get the progress
					activity.seekBar.setProgress(currentTime);
					
					// Update the time on the text view to the latest
					activity.setCurrentTime(TimeFormatter.format(currentTime));
				}
				else
				{
					// Position unknown
					activity.seekBar.setProgress(currentTime);
					
					activity.setCurrentTime("0:00");
				}
				
				// While playing, update again in 1000ms
				if (activity.audioService.isPlaying())
				{
					// Reposting stops once playback stops. Updates resume only when the runnable
					// is posted again.
					activity.seekBar.postDelayed(activity.progressRunnable, 1000);
				}
			}
			else
			{
				// No seek bar - only the time text is updated
				activity.getPlaylistMode();
				
				currentTime = activity.audioService.getCurrentPosition();
				if (currentTime != -1)
				{
					// Update the time on the text view to the latest
					activity.setCurrentTime(TimeFormatter.format(currentTime));
				}
				else
				{
					// Position unknown
					activity.setCurrentTime("0:00");
				}
				
				// While playing, update again in 1000ms
				if (activity.audioService.isPlaying())
				{
					// With no seek bar, the repost goes through the time view instead.
					activity.currentTimeView.postDelayed(activity.progressRunnable, 1000);
				}
			}
		}
	}
}
