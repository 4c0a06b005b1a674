/*
 * Clears the host's showingTrackInfo flag when any button of its dialog is clicked, whichever
 * button it is.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class ResetFlagOnClick implements DialogInterface.OnClickListener {
	final Radio39312 radio;

	ResetFlagOnClick(Radio39312 host) {
		radio = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
