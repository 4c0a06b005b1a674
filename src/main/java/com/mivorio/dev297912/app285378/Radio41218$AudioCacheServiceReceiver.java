package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio-cache broadcasts; every intent it gets is ignored.
 */
public class Radio41218$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio41218 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// cache broadcasts are not shown by this screen
	}
}
