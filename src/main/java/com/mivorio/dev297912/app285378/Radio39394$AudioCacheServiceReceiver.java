/*
 * A broadcast receiver that holds a reference to the radio screen; its onReceive takes no action
 * on any intent it gets.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39394$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio39394 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
