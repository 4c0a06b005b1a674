package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Cancel retrieval task when dialog is cancelled
 */
final class CancelTrackInfoOnCancel2 implements
        DialogInterface.OnCancelListener {
    /**
     * Outer activity reference
     */
    final Radio39314 activity;

    /**
     * Create new callback
     * 
     * @param activity Outer activity reference
     */
    CancelTrackInfoOnCancel2(Radio39314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no retrieval task exists. Otherwise cancel(true) may interrupt it,
        // then the controls are refreshed and dialog 3 is removed.
        if (activity.currentTask != null) {
            activity.currentTask.cancel(true);
            activity.updateNowPlaying();
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }
}
