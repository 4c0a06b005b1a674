/*
 * Resets the Radio41286 showingTrackInfo flag to false on a click of any dialog button, whatever
 * its index.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogClickFlagListener2 implements DialogInterface.OnClickListener
{
	final Radio41286 radio;

	DialogClickFlagListener2(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		radio.showingTrackInfo = false;
	}
}
