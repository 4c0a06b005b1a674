/*
 * Refreshes the playback position display once. While the audio service reports playing, it posts
 * radio.progressUpdater again after 1000 ms, so repeated runs form a once-a-second refresh loop
 * that ends when playback stops.
 */
package com.mivorio.dev297912.app285378;

/**
 * The class {@code AltProgressUpdateTask}.
 */
final class AltProgressUpdateTask implements Runnable {

    AltProgressUpdateTask(Radio39312 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
        // With no bound audio service, nothing is updated and nothing is rescheduled.
        if (radio.audioService != null) {
	        if (radio.seekBar != null) {
		        int currentPosition = radio.audioService.getCurrentPosition();
		        // A position of -1 still goes to the seek bar unchanged, but the text shows "0:00"
		        // instead of a formatted time.
		        if (currentPosition != -1) {
			        radio.seekBar.setProgress(currentPosition);
			        radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
		        } else {
			        radio.seekBar.setProgress(currentPosition);
			        radio.setCurrentTimeText("0:00");
		        }
		        // Reschedule to update progress
		        if (radio.audioService.isPlaying()) {
			        radio.seekBar.postDelayed(radio.progressUpdater, 1000);
		        }
	        } else {
	        	// Without a seek bar, the playback mode is refreshed and the next run is posted on
	        	// currentTimeView instead.
	        	radio.getPlaybackMode();
	            // Update the "current time" view
	            int currentPosition = radio.audioService.getCurrentPosition();
	            if (currentPosition != -1) {
		            radio.setCurrentTimeText(TimeFormatter.format(currentPosition));
	            } else {
		            radio.setCurrentTimeText("0:00");
	            }
	
		        if (radio.audioService.isPlaying()) {
		            radio.currentTimeView.postDelayed(radio.progressUpdater, 1000);
		        }
	        }
        }
    }

	final Radio39312 radio;
}
