/*
 * Receives the ringtone service's set and error broadcasts, registered in onStart, and takes no
 * action for either one.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39315$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio39315 radio;

    public Radio39315$SetRingtoneReceiver(Radio39315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) { }
        else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) { }
    }
}
