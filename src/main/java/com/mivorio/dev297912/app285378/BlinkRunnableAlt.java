/*
 * Each run shows or hides the activity's timeCurrent text according to firstLoad, then inverts
 * firstLoad so the next run does the opposite.
 */
package com.mivorio.dev297912.app285378;

import android.widget.TextView;

final class BlinkRunnableAlt implements Runnable
{
	// Reference
	final Radio41285 activity;
	BlinkRunnableAlt(Radio41285 a)
	{
		activity = a;
	}

	@Override
	public final void run()
	{
		// When timeCurrent is null, firstLoad is left unchanged.
		if (activity.timeCurrent != null)
		{
			if (activity.firstLoad)
			{
				activity.timeCurrent.setVisibility(TextView.VISIBLE);
			}
			else
			{
				activity.timeCurrent.setVisibility(TextView.INVISIBLE);
			}
			activity.firstLoad = !activity.firstLoad;
		}
	}
}
