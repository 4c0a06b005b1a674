/*
 * Broadcast receiver for replies from the ringtone-setting service, bound to a Radio39397
 * activity. It matches the RINGTONE_SET and ERROR actions and takes no further step for either, so
 * the activity's screen does not change on these replies.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39397$SetRingtoneReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------
	// Member variables
	final Radio39397 activity;

	//---------------------------------------------------------------------------------
	// Construction
	public Radio39397$SetRingtoneReceiver(Radio39397 activity)
	{
		this.activity = activity;
	}

	//---------------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------------
	// BroadcastReceiver overrides
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action))
		{

		}
		else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action))
		{

		}
	}
}
