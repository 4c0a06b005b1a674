/*
 * Sets showingTrackInfo on the given Radio41286 back to false whenever the dialog it listens to is
 * cancelled.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogCancelFlagListener2 implements DialogInterface.OnCancelListener
{
	final Radio41286 radio;

	DialogCancelFlagListener2(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
