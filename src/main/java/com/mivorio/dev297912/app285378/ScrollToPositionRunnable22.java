/*
 * Restores the track info scroll position: when run, it moves the view to x 0 and to y equal to
 * the radio's current trackInfoScrollY.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToPositionRunnable22 implements Runnable
{
	final Radio41286 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable22(Radio41286 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
