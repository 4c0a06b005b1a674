/*
 * Broadcast receiver that holds a radio activity reference; on receipt it reads that reference and
 * does nothing more.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41285$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio41285 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio41285 activity = this.activity;
	}

}
