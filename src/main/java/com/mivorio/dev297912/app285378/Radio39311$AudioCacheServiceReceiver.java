/*
 * Broadcast receiver with a package-visible Radio39311 field; its onReceive copies that field into
 * a local and does nothing more.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39311$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio39311 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio39311 activity = this.activity;
	}
}
