/*
 * Refreshes the playback position display once. While the audio service reports playing, it posts
 * radio.positionUpdater again after 1000 ms, so repeated runs form a once-a-second refresh loop
 * that ends when playback stops.
 */
package com.mivorio.dev297912.app285378;

/**
 * The class {@code ProgressUpdateTask}.
 */
final class ProgressUpdateTask implements Runnable {

    ProgressUpdateTask(Radio39311 radio) {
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
		            radio.setTimeText(TimeFormatter.format(currentPosition));
		        } else {
			        radio.seekBar.setProgress(currentPosition);
		            radio.setTimeText("0:00");
		        }
		        // Reschedule to update progress
		        if (radio.audioService.isPlaying()) {
			        radio.seekBar.postDelayed(radio.positionUpdater, 1000);
		        }
	        } else {
	        	// Without a seek bar, the playback mode is refreshed and the next run is posted on
	        	// timeCurrentView instead.
	        	radio.getPlaybackMode();
	            // Update the "current time" view
	            int currentPosition = radio.audioService.getCurrentPosition();
	            if (currentPosition != -1) {
		            radio.setTimeText(TimeFormatter.format(currentPosition));
	            } else {
		            radio.setTimeText("0:00");
	            }
	
		        if (radio.audioService.isPlaying()) {
		            radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
		        }
	        }
        }
    }

	final Radio39311 radio;
}
