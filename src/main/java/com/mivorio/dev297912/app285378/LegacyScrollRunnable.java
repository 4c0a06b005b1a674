/*
 * Scrolls the given ScrollView to Radio41218's trackInfoScrollY, reading the field when it runs
 * rather than when it was built.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class LegacyScrollRunnable implements Runnable {
    final Radio41218 radio;
	final ScrollView scrollView;

    LegacyScrollRunnable(Radio41218 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }  
}
