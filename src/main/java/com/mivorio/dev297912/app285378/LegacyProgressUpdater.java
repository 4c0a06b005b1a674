/*
 * Updates Radio41218's seek bar and elapsed-time text from the playback service position, and
 * reposts every second while the service plays; once playback stops, the loop ends.
 */
package com.mivorio.dev297912.app285378;

final class LegacyProgressUpdater implements Runnable {
    final Radio41218 radio;

    LegacyProgressUpdater(Radio41218 radio) {
        this.radio = radio;
    }

    public final void run() {
    	int i;
    	if (radio.audioService != null) {
            if (radio.seekBar != null) {
                i = radio.audioService.getCurrentPosition();
                // A position of -1 is shown as 0:00 instead of being formatted, though the seek
                // bar still receives -1.
                if (i != -1) {
                	radio.seekBar.setProgress(i);
                	radio.setTimeText(TimeFormatter.format(i));
                } else {
                	radio.seekBar.setProgress(i);
                	radio.setTimeText("0:00");
                }
            } else {
                // Without a seek bar, getPlaybackMode runs on every tick before the time text is
                // set.
                radio.getPlaybackMode();
                i = radio.audioService.getCurrentPosition();
                if (i != -1) {
                	radio.setTimeText(TimeFormatter.format(i));
                } else {
                	radio.setTimeText("0:00");
                }
            }
            if (radio.audioService.isPlaying()) {
                if (radio.seekBar != null) {
                	// The repost uses radio.progressUpdater, so whatever runnable is stored there
                	// runs next. With no seek bar, currentTimeView must be non-null.
                	radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
                } else {
                	radio.currentTimeView.postDelayed(radio.progressUpdater, 1000L);
                }
            }
        }
    }
}
