/*
 * When the dialog it is registered on is cancelled, clears showingTrackInfo on the Radio39311
 * activity. The dialog and other activity state are left alone.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * The class {@code DialogDismissCancelListener}.
 */
final class DialogDismissCancelListener implements DialogInterface.OnCancelListener {

    DialogDismissCancelListener(Radio39311 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
	@Override
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio39311 radio;
}
