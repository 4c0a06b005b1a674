/*
 * Removes dialog 3 from the Radio39312 activity and shows a long toast with the
 * unable_to_get_track_info message, using the activity as the toast's context.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

/**
 * The class {@code AltMissingInfoToastTask}.
 */
final class AltMissingInfoToastTask implements Runnable {

    AltMissingInfoToastTask(Radio39312 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
	    radio.removeDialog(3);
	    Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	final Radio39312 radio;
}
