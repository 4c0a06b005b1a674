/*
 * Receives broadcasts for a Radio41221 activity held in a package-visible field; onReceive only
 * reads that field into a local and takes no other action.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41221$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio41221 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio41221 tmpRadio = radio;
	}
}
