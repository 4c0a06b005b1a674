/*
 * Cancelling the dialog this is attached to, such as with back, clears Radio41218's
 * showingTrackInfo flag.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class LegacyInfoCancelListener implements DialogInterface.OnCancelListener {
    final Radio41218 radio;

    LegacyInfoCancelListener(Radio41218 radio) {
        this.radio = radio;
    }

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
    }
}
