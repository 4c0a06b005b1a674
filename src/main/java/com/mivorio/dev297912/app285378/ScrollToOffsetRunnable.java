/*
 * Scrolls the given ScrollView to the Radio39394 screen's trackInfoScrollY with x fixed at 0; the
 * offset is read when run, not when built.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {
    final Radio39394 radio;
    final ScrollView scrollView;

    ScrollToOffsetRunnable(Radio39394 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
