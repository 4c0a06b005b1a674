/*
 * Broadcast receiver that keeps a reference to the radio activity; on receipt it only copies that
 * reference into a local variable.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39312$AudioCacheServiceReceiver extends BroadcastReceiver {
	 Radio39312 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio39312 activity = this.activity;
    }
}
