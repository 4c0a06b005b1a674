/*
 * Broadcast receiver bound to a Radio41222 activity through its constructor. onReceive reads the
 * action and tells apart the SetRingtoneService ringtone-set and error broadcasts, without
 * touching the activity in either branch.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41222$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio41222 activity;
	
	public Radio41222$SetRingtoneReceiver(Radio41222 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intentIn) {
		String action = intentIn.getAction();
		
		if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
