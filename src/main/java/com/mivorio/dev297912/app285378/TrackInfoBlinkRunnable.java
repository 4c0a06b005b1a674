/*
 * Each run toggles the elapsed-time view between visible and invisible, using the host's loading
 * field as the phase; a null view is skipped.
 */
package com.mivorio.dev297912.app285378;

import android.view.View;

final class TrackInfoBlinkRunnable implements Runnable {
	final Radio39313 radio;

	TrackInfoBlinkRunnable(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.loading) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.loading = !radio.loading;
		}
	}
}
