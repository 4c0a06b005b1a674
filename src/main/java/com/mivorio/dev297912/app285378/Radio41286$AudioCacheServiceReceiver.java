/*
 * Broadcast receiver with a field for the radio activity; its onReceive takes no action on any
 * intent.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41286$AudioCacheServiceReceiver extends BroadcastReceiver 
	{
    Radio41286 radio;
    
	@Override
	public void onReceive(Context context, Intent intent) 
		{
		}
}
