/*
 * Refreshes the Radio39397 screen's elapsed-time text, and the seek bar when there is one, from
 * the player service's position. It posts updateTimeTask again after 1000 ms only while the
 * service is playing, so the ticks stop when playback stops. Without a service it does nothing.
 */
package com.mivorio.dev297912.app285378;

final class ProgressTicker implements Runnable {
    final Radio39397 radio;

    ProgressTicker(Radio39397 radio) {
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
            // A position of -1 shows 0:00, and the seek bar is given -1 as its progress.
            if (position == -1) {
                this.radio.seekBar.setProgress(position);
                this.radio.setCurrentTimeText("0:00");
            } else {
                this.radio.seekBar.setProgress(position);
                this.radio.setCurrentTimeText(TimeFormatter.format(position));
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.seekBar.postDelayed(this.radio.updateTimeTask, 1000);
            }
        } else {
            // Without a seek bar, playlist mode is reread on every tick, and the delayed post goes
            // through currentTimeText.
            this.radio.getPlaylistMode();
            int position = this.radio.audioService.getCurrentPosition();
            if (position != -1) {
                this.radio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.radio.setCurrentTimeText("0:00");
            }
            if (this.radio.audioService.isPlaying()) {
                this.radio.currentTimeText.postDelayed(this.radio.updateTimeTask, 1000);
            }
        }
    }
}
