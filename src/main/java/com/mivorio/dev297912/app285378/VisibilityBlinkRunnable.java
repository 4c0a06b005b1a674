package com.mivorio.dev297912.app285378;

import android.view.View;

/**
 * Toggles the visibility of the current time view, making it blink.
 */
final class VisibilityBlinkRunnable implements Runnable
{
	final Radio41286 radio;

	VisibilityBlinkRunnable(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if ( radio.timeCurrent != null )
		{
			if ( radio.extraFlag )
			{
				radio.timeCurrent.setVisibility(View.VISIBLE);
			}
			else
			{
				radio.timeCurrent.setVisibility(View.INVISIBLE);
			}
			// The flag flips on every run, so runs alternate visible and invisible. Nothing
			// happens while the view is null.
			radio.extraFlag = !radio.extraFlag;
		}
	}
}
