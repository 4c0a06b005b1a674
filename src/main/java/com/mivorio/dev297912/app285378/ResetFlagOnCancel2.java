package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Unset the indicator when dialog is finally cancelled
 */
final class ResetFlagOnCancel2 implements DialogInterface.OnCancelListener {
    /**
     * Outer activity reference
     */
    final Radio39314 activity;

    /**
     * Create new callback
     * 
     * @param activity Outer activity reference
     */
    ResetFlagOnCancel2(Radio39314 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Pairs with the click listener, so the flag clears whether the dialog is cancelled or
        // closed by a button.
        activity.showingTrackInfo = false;
    }
}
