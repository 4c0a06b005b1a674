/*
 * Scrolls the given ScrollView to the vertical offset in trackInfoScrollY, reading that field when
 * run rather than when constructed.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
	final Radio41285 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable2(Radio41285 radio, ScrollView scrollView)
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
