/*
 * Scrolls the given ScrollView to the left edge at vertical offset radio.trackInfoScrollY, which
 * is read when the task runs rather than when it is built.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

/**
 * The class {@code ScrollToPositionTask}.
 */
final class ScrollToPositionTask implements Runnable {

    ScrollToPositionTask(Radio39311 radio, ScrollView scroller) {
	    this.radio = radio;
	    this.view = scroller;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
	    view.scrollTo(0, radio.trackInfoScrollY);
    }

	private final ScrollView view;

	final Radio39311 radio;
}
