package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Unset the indicator when dialog is finally cancelled
 */
final class PlayerResetFlagOnCancel implements DialogInterface.OnCancelListener {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new callback
     * 
     * @param activity Outer activity reference
     */
    PlayerResetFlagOnCancel(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Pairs with the click listener, so the flag clears whether the dialog is cancelled or
        // closed by a button.
        activity.showingTrackInfo = false;
    }
}
