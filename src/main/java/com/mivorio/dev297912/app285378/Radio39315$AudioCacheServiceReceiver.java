package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but ignores every broadcast.
 */
public class Radio39315$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio39315 radio;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
