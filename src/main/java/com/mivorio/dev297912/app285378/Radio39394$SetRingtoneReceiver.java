/*
 * Broadcast receiver the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR actions; onReceive reads the action and changes no state in the activity.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39394$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Action names used for the intent filter in the activity's onStart.
     */
    static final String RINGTONE_SET = "com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.mivorio.dev297912.app285378.SetRingtoneService.ERROR";

    final Radio39394 radio;

    public Radio39394$SetRingtoneReceiver(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (!RINGTONE_SET.equals(action)) {
            ERROR.equals(action);
        }

        return;
    }
}
