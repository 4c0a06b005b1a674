/*
 * Cancelling the dialog this is attached to, such as with back, clears Radio41221's
 * showingTrackInfo flag.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio41221 radio;

    InfoCancelListener(Radio41221 radio) {
        this.radio = radio;
    }

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
    }
}
