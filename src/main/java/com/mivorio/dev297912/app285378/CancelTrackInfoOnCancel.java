/*
 * If a track-info task exists when the dialog is cancelled, cancels it with interruption allowed,
 * refreshes progress, hides the refresh indicator and removes dialog 3.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class CancelTrackInfoOnCancel implements DialogInterface.OnCancelListener {
	final Radio39312 radio;

	CancelTrackInfoOnCancel(Radio39312 host) {
		radio = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.updateProgress();
			radio.hideRefreshProgress();
			radio.removeDialog(3);
		}
	}
}
