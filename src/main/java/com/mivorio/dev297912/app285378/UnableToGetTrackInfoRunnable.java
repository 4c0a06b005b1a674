/*
 * Removes dialog 3 and shows a long toast telling the user that track info could not be retrieved.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class UnableToGetTrackInfoRunnable implements Runnable {
	final Radio39313 radio;

	UnableToGetTrackInfoRunnable(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
