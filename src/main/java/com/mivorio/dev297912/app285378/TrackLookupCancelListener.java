/*
 * When its dialog is cancelled and a track-info task exists, cancels that task with interruption
 * allowed, refreshes the playback UI, hides the refresh progress and removes dialog 3. With no
 * task it does nothing.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * The class {@code TrackLookupCancelListener}.
 */
final class TrackLookupCancelListener implements DialogInterface.OnCancelListener {

    TrackLookupCancelListener(Radio39311 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
        	radio.trackInfoTask.cancel(true);
            radio.updatePlaybackUi();
            radio.hideRefreshProgress();
			radio.removeDialog(3);
        }
    }

	final Radio39311 radio;
}
