/*
 * Scrolls the given ScrollView to Radio41221's trackInfoScrollY, reading the field when it runs
 * rather than when it was built.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio41221 radio;
	final ScrollView scrollView;

    ScrollRunnable(Radio41221 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }  
}
