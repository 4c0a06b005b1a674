/*
 * Clears the host's showingTrackInfo flag on any button click in its dialog, ignoring which button
 * was pressed.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class ResetFlagOnDialogClick implements DialogInterface.OnClickListener {
	final Radio39313 radio;

	ResetFlagOnDialogClick(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
