/*
 * Updates the seek bar and the elapsed-time text from the playback service's position and, while
 * the service is playing, posts the host's progressUpdater again one second later.
 */
package com.mivorio.dev297912.app285378;

final class ProgressUpdateRunnable implements Runnable {
	final Radio39313 radio;

	ProgressUpdateRunnable(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void run() {
		if (radio.audioService == null) {
			return;
		}
		if (radio.seekBar != null) {
			int ms = radio.audioService.getCurrentPosition();
			// A position of -1 shows 0:00, but the seek bar is still given -1.
			if (ms != -1) {
				radio.seekBar.setProgress(ms);
				radio.setTimeText(TimeFormatter.format(ms));
			} else {
				radio.seekBar.setProgress(ms);
				radio.setTimeText("0:00");
			}
			// Rescheduling stops as soon as the service is not playing, which ends the one-second
			// loop until the updater is posted again.
			if (radio.audioService.isPlaying()) {
				radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			}
		} else {
			// With no seek bar, the time view is used for reposting.
			radio.getPlaylistMode();
			int ms = radio.audioService.getCurrentPosition();
			if (ms != -1) {
				radio.setTimeText(TimeFormatter.format(ms));
			} else {
				radio.setTimeText("0:00");
			}
			if (radio.audioService.isPlaying()) {
				radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
			}
		}
	}
}
