/*
 * Clears showingTrackInfo on the Radio39397 screen when its dialog is cancelled;
 * DismissFlagOkListener clears it on a button click.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DismissFlagCancelHandler implements DialogInterface.OnCancelListener {
    final Radio39397 radio;

    DismissFlagCancelHandler(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.radio.showingTrackInfo = false;
    }
}
