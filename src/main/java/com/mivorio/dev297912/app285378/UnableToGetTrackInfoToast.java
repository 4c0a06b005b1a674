package com.mivorio.dev297912.app285378;

import android.widget.Toast;

/**
 * Task that notifies user about being unable to get track info
 */
final class UnableToGetTrackInfoToast implements Runnable {
    
    /**
     * Outer activity reference
     */
    final Radio39314 activity;
    
    /**
     * Create new runnable
     * 
     * @param activity Outer activity reference
     */
    UnableToGetTrackInfoToast(Radio39314 activity) {
        this.activity = activity;
    }

    /**
     * Creates and shows the toast
     */
    @Override
    public final void run() {
        // Dialog 3 is removed before the toast. Unlike the fallback task, no track info dialog
        // follows here.
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
    }
}
