/*
 * Clears the radio's showingTrackInfo flag when the dialog is cancelled, for example with the back
 * key.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogCancelFlagListener implements DialogInterface.OnCancelListener
{
	final Radio41285 radio;

	DialogCancelFlagListener(Radio41285 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		radio.showingTrackInfo = false;
	}
}
