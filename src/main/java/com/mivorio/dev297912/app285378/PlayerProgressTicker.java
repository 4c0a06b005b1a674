package com.mivorio.dev297912.app285378;

/**
 * Runnable that refreshes position once per second. It reposts itself only while the service
 * reports playing.
 */
final class PlayerProgressTicker implements Runnable {
    /**
     * Outer activity reference
     * 
     */
    final Radio39315 activity;

    /**
     * Create new updater for given activity
     * 
     * @param activity Outer activity reference
     */
    PlayerProgressTicker(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no bound service the tick ends and is not rescheduled.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            // Updating seek bar position
            int pos = activity.audioService.getCurrentPosition();
            // -1 means the service has no valid position. The bar gets -1 anyway, and the text
            // shows 0:00.
            if (pos != -1) {
                // If have valid position, update seek bar position and
                // current time text
                activity.seekBar.setProgress(pos);
                activity.setTimeText(TimeFormatter.format(pos));
            } else {
                // Passing -1 to seek bar draws empty bar
                activity.seekBar.setProgress(pos);
                activity.setTimeText("0:00");
            }
            // Once playback stops nothing reposts this, so updates must be restarted from outside.
            if (activity.audioService.isPlaying()) {
                // Continue updating position while playing
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        } else {
            // Update current time text
            activity.currentPlaylistMode();
            int pos = activity.audioService.getCurrentPosition();
            if (pos != -1) {
                activity.setTimeText(TimeFormatter.format(pos));
            } else {
                activity.setTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Continue updating time while playing
                activity.timeCurrentView.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
