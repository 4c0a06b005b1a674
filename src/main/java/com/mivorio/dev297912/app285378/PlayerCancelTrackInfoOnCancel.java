package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Cancel retrieval task when dialog is cancelled
 */
final class PlayerCancelTrackInfoOnCancel implements
        DialogInterface.OnCancelListener {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new callback
     * 
     * @param activity Outer activity reference
     */
    PlayerCancelTrackInfoOnCancel(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task exists. Otherwise cancel(true) may interrupt it, then the
        // controls are refreshed and dialog 3 is removed.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.updatePlaybackUi();
            activity.hideRefreshProgress();
            activity.removeDialog(3);
        }
    }
}
