/*
 * Each run flips the activity's current time text between visible and invisible, with
 * playbackStarted serving as the phase it then inverts.
 */
package com.mivorio.dev297912.app285378;

import android.widget.TextView;

final class BlinkRunnable4 implements Runnable
{
	// Reference
	final Radio41222 activity;
	BlinkRunnable4(Radio41222 a)
	{
		activity = a;
	}

	@Override
	public final void run()
	{
		// Without a time view the flag is not inverted, so the phase stays put.
		if (activity.currentTimeView != null)
		{
			if (activity.playbackStarted)
			{
				activity.currentTimeView.setVisibility(TextView.VISIBLE);
			}
			else
			{
				activity.currentTimeView.setVisibility(TextView.INVISIBLE);
			}
			activity.playbackStarted = !activity.playbackStarted;
		}
	}
}
