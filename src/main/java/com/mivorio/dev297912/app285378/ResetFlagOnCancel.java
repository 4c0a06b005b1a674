/*
 * Clears the host's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class ResetFlagOnCancel implements DialogInterface.OnCancelListener {
	final Radio39312 radio;

	ResetFlagOnCancel(Radio39312 host) {
		radio = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
