/*
 * When its dialog is cancelled, cancels the Radio39394 screen's track-info loader with
 * interruption, then refreshes the playback UI, hides the progress indicator and removes dialog 3.
 * With no loader the cancel is ignored.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class CancelTrackTaskListener implements DialogInterface.OnCancelListener {
    final Radio39394 radio;

    CancelTrackTaskListener(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.trackInfoLoader == null) {
            return;
        }

        this.radio.trackInfoLoader.cancel(true);
        this.radio.refreshPlaybackUi();
        this.radio.hideRefreshProgress();
        this.radio.removeDialog(3);
    }
}
