/*
 * Each run flips timeCurrentView between VISIBLE (0) and INVISIBLE (4), using hasPendingLoad as
 * the blink phase and inverting it afterwards; a null view leaves the flag untouched.
 */
package com.mivorio.dev297912.app285378;

final class BlinkRunnable3 implements Runnable {
    final Radio41221 radio;

    BlinkRunnable3(Radio41221 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
        	if (radio.hasPendingLoad) {
                radio.timeCurrentView.setVisibility(0);
            } else {
                radio.timeCurrentView.setVisibility(4);
            }
            radio.hasPendingLoad = !radio.hasPendingLoad;
        }
    }
}
