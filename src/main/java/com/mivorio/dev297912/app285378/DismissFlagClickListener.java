/*
 * Clears showingTrackInfo on the Radio39394 screen on any dialog button click, whichever button it
 * is; DismissFlagCancelListener covers cancel.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {
    final Radio39394 radio;

    DismissFlagClickListener(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.radio.showingTrackInfo = false;
    }
}
