package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 */
public class Radio39314$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio39314 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		final Radio39314 activity = this.activity;
		
		// Nothing to do.
	}
}
