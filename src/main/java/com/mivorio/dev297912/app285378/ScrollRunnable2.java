/*
 * Scrolls the given view to x 0 and the activity's stored trackInfoScrollY.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable
{
	// References
	final Radio41222 radio;
	final ScrollView scrollView;
	ScrollRunnable2(Radio41222 radio, ScrollView scrollView)
	{
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	/**
	 * The offset is read when run executes, not at construction.
	 */
	@Override
	public final void run()
	{
        // Restore the stored scroll position
        scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
	
}
