package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogCancelTaskListener2 implements DialogInterface.OnCancelListener
{
	final Radio41286 radio;

	DialogCancelTaskListener2(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Interrupts the pending task and closes dialog 3. Does nothing when no task is set.
		if ( radio.infoTask != null )
		{
			radio.infoTask.cancel(true);
			radio.refreshPlayback();
			radio.hideRefreshing();
			radio.removeDialog(3);
		}
	}
}
