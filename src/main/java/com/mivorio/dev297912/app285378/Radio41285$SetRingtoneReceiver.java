/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the radio activity; it
 * compares the action strings but changes nothing on screen.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41285$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio41285 activity;
	
	public Radio41285$SetRingtoneReceiver(Radio41285 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action);
		}
	}

}
