package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogCancelTaskListener implements DialogInterface.OnCancelListener
{
	final Radio41285 radio;

	DialogCancelTaskListener(Radio41285 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Interrupts the pending task and closes dialog 3. Does nothing when no task is set.
		if ( radio.asyncTask != null )
		{
			radio.asyncTask.cancel(true);
			radio.refreshPlaybackState();
			radio.hideRefreshProgress();
			radio.removeDialog(3);
		}
	}
}
