package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Cancels the running track info task and clears its loading state. If no task is set, nothing
 * happens and the dialog is not removed here.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	// Reference
	final Radio41222 activity;
	CancelTaskListener(Radio41222 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Cancel the running track info task, if any
		if (activity.trackInfoTask != null)
		{
			// Cancel the task
			activity.trackInfoTask.cancel(true);
			
			activity.updatePlaybackUi();
			
			activity.hideRefreshProgress();
			
			// Remove the "getting track info" dialog
			activity.removeDialog(3);
		}
	}
}
