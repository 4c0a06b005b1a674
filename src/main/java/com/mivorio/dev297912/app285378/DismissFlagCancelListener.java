/*
 * Clears showingTrackInfo on the Radio39394 screen when its dialog is cancelled;
 * DismissFlagClickListener clears it on a button click.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
    final Radio39394 radio;

    DismissFlagCancelListener(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
