package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService results; both actions are accepted but give the
 * user no visible feedback.
 */
public class Radio39400$SetRingtoneReceiver extends BroadcastReceiver {
    /**
    * Reference to hosting activity.
    */
    final Radio39400 radio;

    public Radio39400$SetRingtoneReceiver(final Radio39400 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown when the sound was set.
        } else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) {
            // No feedback is shown when setting the sound failed.
        }
    }

}
