/*
 * Clears showingTrackInfo on the Radio39311 activity whenever any button of the dialog it is
 * registered on is clicked. Which button was pressed is ignored.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * The class {@code DialogDismissOkListener}.
 */
final class DialogDismissOkListener implements DialogInterface.OnClickListener {

    DialogDismissOkListener(Radio39311 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
	    radio.showingTrackInfo = false;
    }

	final Radio39311 radio;
}
