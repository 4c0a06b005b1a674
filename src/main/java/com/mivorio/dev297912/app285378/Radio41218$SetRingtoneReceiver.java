/*
 * Receives the ringtone service's result broadcasts for the radio screen; both the success and the
 * error action are matched, but neither branch changes the screen.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41218$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio41218 activity;
	
	public Radio41218$SetRingtoneReceiver(Radio41218 activity) {
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if( "com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action) ) {
			// nothing is shown once the ringtone is set
		} else if( "com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action) ) {
			// errors are not shown
		}
	}
}
