package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

/**
 * Unset the indicator when dialog is finally dismissed
 */
final class PlayerResetFlagOnClick implements DialogInterface.OnClickListener {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new callback
     * 
     * @param activity Outer activity reference
     */
    PlayerResetFlagOnClick(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag, since the button index is ignored. The cancel listener
        // covers the other exit.
        activity.showingTrackInfo = false;
    }
}
