/*
 * Clicking any button on the dialog resets showingTrackInfo to false; whichButton is ignored, so
 * every button has the same effect.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener
{
	// Reference
	final Radio41222 activity;
	DialogClickListener2(Radio41222 activity)
	{
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
        // Indicate the dialog is no longer showing
        activity.showingTrackInfo = false;
	}
}
