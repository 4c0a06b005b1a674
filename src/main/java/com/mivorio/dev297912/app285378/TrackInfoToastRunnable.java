/*
 * Closes dialog 3 and shows a long toast saying that track info could not be retrieved.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable
{
	final Radio41285 radio;

	TrackInfoToastRunnable(Radio41285 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
