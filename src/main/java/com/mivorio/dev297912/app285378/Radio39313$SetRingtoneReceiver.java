/*
 * Receives the ringtone service's result broadcasts for the activity and separates success from
 * error by action string; neither branch changes any state. The activity registers it in onStart
 * and unregisters it in onStop.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39313$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio39313 radio;
	
	public Radio39313$SetRingtoneReceiver(Radio39313 activity) {
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
