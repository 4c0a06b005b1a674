/*
 * Receives the ringtone service's success and error broadcasts for a Radio41221 activity;
 * onReceive matches both actions, but neither branch changes any state or shows anything.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41221$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio41221 radio;

	public Radio41221$SetRingtoneReceiver(Radio41221 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
