package com.mivorio.dev297912.app285378;

/**
 * Runnable that refreshes playback position once per second. It reposts itself only while the
 * service reports playing, so the chain ends when playback stops.
 */
final class RadioProgressTicker implements Runnable {
    /**
     * Outer activity reference
     * 
     */
    final Radio39314 activity;

    /**
     * Create new updater for given activity
     * 
     * @param activity Outer activity reference
     */
    RadioProgressTicker(Radio39314 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // With no bound service there is no position to read. The tick ends without rescheduling.
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar != null) {
            // Updating seek bar position
            int pos = activity.audioService.getCurrentPosition();
            // -1 means the service has no valid position. The bar still gets -1, and the text
            // shows 0:00.
            if (pos != -1) {
                // If have valid position, update seek bar position and
                // current time text
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                // Passing -1 to seek bar draws empty bar
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            // Nothing reposts this after playback halts, so updates must be restarted from
            // outside.
            if (activity.audioService.isPlaying()) {
                // Continue updating position while playing
                activity.seekBar.postDelayed(activity.progressUpdater, 1000);
            }
        } else {
            // Update current time text
            activity.getPlaylistMode();
            int pos = activity.audioService.getCurrentPosition();
            if (pos != -1) {
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Continue updating time while playing
                activity.currentTimeText.postDelayed(activity.progressUpdater, 1000);
            }
        }
    }
}
