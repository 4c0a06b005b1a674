/*
 * When run, scrolls the given view back to the host's saved vertical offset, with the horizontal
 * position at zero.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToSavedOffset implements Runnable {
	final Radio39312 radio;
	final ScrollView scrollView;

	ScrollToSavedOffset(Radio39312 host, ScrollView view) {
		radio = host;
		scrollView = view;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
