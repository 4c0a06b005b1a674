/*
 * If an info task exists when the dialog is cancelled, cancels it with interruption allowed,
 * refreshes the playback UI, hides the refresh indicator and removes dialog 3.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class CancelTrackInfoOnDialogCancel implements DialogInterface.OnCancelListener {
	final Radio39313 radio;

	CancelTrackInfoOnDialogCancel(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.updatePlaybackUi();
			radio.hideRefreshProgress();
			radio.removeDialog(3);
		}
	}
}
