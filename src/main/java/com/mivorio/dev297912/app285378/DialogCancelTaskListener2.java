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
		// Interrupts the pending task and resets track info. Does nothing when no task is set.
		if ( radio.infoTask != null )
		{
			radio.infoTask.cancel(true);
			Radio41286.prepareTrackInfoDialog(radio);
			Radio41286.resetTrackInfo(radio);
			radio.removeDialog(3);
		}
	}
}
