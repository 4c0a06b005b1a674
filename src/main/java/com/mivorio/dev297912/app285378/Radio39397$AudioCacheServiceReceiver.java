/*
 * Broadcast receiver that holds a reference to a Radio39397 activity in a package-visible field;
 * when a broadcast arrives it only copies that field into a local variable and changes no state.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39397$AudioCacheServiceReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------
	// Member variables
	Radio39397 activity;

	//---------------------------------------------------------------------------------
	// BroadcastReceiver overrides
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Radio39397 a = activity;
	}
}
