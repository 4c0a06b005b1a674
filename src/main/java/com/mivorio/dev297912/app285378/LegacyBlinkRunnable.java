/*
 * Each run flips currentTimeView between VISIBLE (0) and INVISIBLE (4). cacheMenuEnabled serves as
 * the blink phase and is inverted afterwards; a null view makes the run do nothing.
 */
package com.mivorio.dev297912.app285378;

final class LegacyBlinkRunnable implements Runnable {
    final Radio41218 radio;

    LegacyBlinkRunnable(Radio41218 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
        	if (radio.cacheMenuEnabled) {
                radio.currentTimeView.setVisibility(0);
            } else {
                radio.currentTimeView.setVisibility(4);
            }
            radio.cacheMenuEnabled = !radio.cacheMenuEnabled;
        }
    }
}
