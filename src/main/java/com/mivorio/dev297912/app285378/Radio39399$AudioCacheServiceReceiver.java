/*
 * Receives broadcasts for the hosting Radio39399 screen through its radio field; onReceive copies
 * that field into a local and changes no state for any intent.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39399$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
    * Reference to hosting activity.
    */
    Radio39399 radio;

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Radio39399 activity = this.radio;
    }
}
