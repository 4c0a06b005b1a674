package com.mivorio.dev297912.app285378;

import android.widget.Toast;

/**
 * Task that notifies user about being unable to get track info
 */
final class PlayerUnableToGetTrackInfoToast implements Runnable {
    
    /**
     * Outer activity reference
     */
    final Radio39315 activity;
    
    /**
     * Create new runnable
     * 
     * @param activity Outer activity reference
     */
    PlayerUnableToGetTrackInfoToast(Radio39315 activity) {
        this.activity = activity;
    }

    /**
     * Creates and shows the toast
     */
    @Override
    public final void run() {
        // Dialog 3 is removed before the toast. No track info dialog follows on this path.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
