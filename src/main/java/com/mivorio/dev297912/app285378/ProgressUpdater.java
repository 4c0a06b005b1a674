/*
 * Updates the Radio39394 screen's time text, and its seek bar when there is one, from the player
 * service's position. It posts progressUpdater again after 1000 ms only while playing, so the
 * updates stop once playback stops. Without a service it returns at once.
 */
package com.mivorio.dev297912.app285378;

final class ProgressUpdater implements Runnable {
    final Radio39394 radio;

    ProgressUpdater(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (this.radio.audioService == null) {
            return;
        }

        if (this.radio.seekBar != null) {
            int position = this.radio.audioService.getCurrentPosition();
            // A position of -1 is shown as 0:00, while the seek bar still receives -1.
            if (position == -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText("0:00");
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setTimeText(TimeFormatter.format(position));
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.progressUpdater, 1000);
            }
        } else {
            // Without a seek bar, shared state is refreshed each tick and the next post is made on
            // timeCurrentView.
            this.radio.refreshSharedState();
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
                this.radio.setTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.timeCurrentView.postDelayed(this.radio.progressUpdater, 1000);
            }
        }
    }
}
