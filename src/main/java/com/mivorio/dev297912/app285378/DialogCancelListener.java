/*
 * Cancelling the dialog this listens on only resets the activity's showingTrackInfo flag to false.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	// Reference
	final Radio41222 activity;
	DialogCancelListener(Radio41222 activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		activity.showingTrackInfo = false;
	}
}
