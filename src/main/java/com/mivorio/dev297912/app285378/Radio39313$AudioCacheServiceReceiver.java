/*
 * Broadcast receiver that holds an activity reference in its radio field; its onReceive leaves
 * every broadcast without effect.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39313$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio39313 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
