/*
 * Removes dialog 3 from the Radio39397 screen, then shows a long toast saying track info could not
 * be retrieved.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class UnableTrackInfoToast implements Runnable {
    final Radio39397 radio;

    UnableTrackInfoToast(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        Toast.makeText(this.radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
