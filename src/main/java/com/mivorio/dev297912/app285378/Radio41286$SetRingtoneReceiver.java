/*
 * Receives SetRingtoneService result broadcasts for the radio activity; both the ringtone-set and
 * the error actions are recognised but lead to no action.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41286$SetRingtoneReceiver extends BroadcastReceiver
	{
	final Radio41286 radio;
	
	/**
	 * Keeps the activity that creates it in onStart, where it is registered for these two actions.
	 */
	public Radio41286$SetRingtoneReceiver(
			final Radio41286 radio) 
		{
	    super();
	    this.radio = radio;
		}

	@Override
	public void onReceive(
			final Context context,
			final Intent intent) 
		{
		final String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action))
			{
			}
		else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action))
			{
			}
		}
	}
