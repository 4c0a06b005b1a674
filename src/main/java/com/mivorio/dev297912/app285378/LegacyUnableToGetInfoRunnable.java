/*
 * Removes dialog 3 and shows a long toast (duration 1) saying the track info could not be
 * obtained.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class LegacyUnableToGetInfoRunnable implements Runnable {
    final Radio41218 radio;

    LegacyUnableToGetInfoRunnable(Radio41218 radio) {
        this.radio = radio;
    }

	public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
