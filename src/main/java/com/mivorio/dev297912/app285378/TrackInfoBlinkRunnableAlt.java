/*
 * Each run flips the elapsed-time text between visible and invisible, with trackInfoEnabled
 * holding the phase; nothing changes while the text view is null.
 */
package com.mivorio.dev297912.app285378;

import android.view.View;

final class TrackInfoBlinkRunnableAlt implements Runnable {
	final Radio39314 radio;

	TrackInfoBlinkRunnableAlt(Radio39314 host) {
		radio = host;
	}

	@Override
	public final void run() {
		if (radio.currentTimeText != null) {
			if (radio.trackInfoEnabled) {
				radio.currentTimeText.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeText.setVisibility(View.INVISIBLE);
			}
			radio.trackInfoEnabled = !radio.trackInfoEnabled;
		}
	}
}
