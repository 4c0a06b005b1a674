/*
 * Clears the host's showingTrackInfo flag when its dialog is cancelled, just as the click listener
 * does.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class ResetFlagOnDialogCancel implements DialogInterface.OnCancelListener {
	final Radio39313 radio;

	ResetFlagOnDialogCancel(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
