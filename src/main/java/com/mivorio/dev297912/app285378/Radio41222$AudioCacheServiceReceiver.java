/*
 * Broadcast receiver that keeps a Radio41222 activity reference in a field; its onReceive only
 * reads that field.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41222$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio41222 activity;
    
	@Override
	public void onReceive(Context context, Intent intentIn) {
		Radio41222 activity = this.activity;
	}
}
