/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched, and neither
 * branch changes the activity.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39312$SetRingtoneReceiver extends BroadcastReceiver {
    
	final Radio39312 activity;

    public Radio39312$SetRingtoneReceiver(Radio39312 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
