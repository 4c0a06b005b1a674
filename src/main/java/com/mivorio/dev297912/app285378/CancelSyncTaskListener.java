/*
 * When its dialog is cancelled, cancels the Radio39397 screen's load task with interruption,
 * refreshes playback state, hides the refresh progress and removes dialog 3. With no load task it
 * does nothing.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class CancelSyncTaskListener implements DialogInterface.OnCancelListener {
    final Radio39397 radio;

    CancelSyncTaskListener(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.radio.loadTask == null) {
            return;
        }

        this.radio.loadTask.cancel(true);
        this.radio.refreshPlaybackState();
        this.radio.hideRefreshProgress();
        this.radio.removeDialog(3);
    }
}
