package com.mivorio.dev297912.app285378;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a toast. No track info field or loading flag is touched
 * here.
 */
final class UnableToGetInfoRunnable2 implements Runnable
{
	// References
	final Radio41222 activity;
	UnableToGetInfoRunnable2(Radio41222 activity)
	{
		this.activity = activity;
	}
	@Override
	public final void run()
	{
        // Remove the "getting track info" dialog
        activity.removeDialog(3);
        
        // Make a message showing the failure
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
