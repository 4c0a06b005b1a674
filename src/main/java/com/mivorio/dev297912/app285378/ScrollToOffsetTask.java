/*
 * Scrolls the given ScrollView to the Radio39397 screen's trackInfoScrollY with x at 0, reading
 * the offset only when it runs.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToOffsetTask implements Runnable {
    final Radio39397 radio;
    final ScrollView scrollView;

    ScrollToOffsetTask(Radio39397 radio, ScrollView scrollView) {
        super();
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
