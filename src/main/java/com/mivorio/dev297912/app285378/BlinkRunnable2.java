package com.mivorio.dev297912.app285378;

/**
 * One call per toggle; this runnable never reposts itself.
 */
final class BlinkRunnable2 implements Runnable {
    final Radio39397 radio;

    BlinkRunnable2(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    // Toggles the time display between visible and invisible.
    @Override
    public final void run() {
        if (this.radio.currentTimeText == null) {
            return;
        }

        if (this.radio.updatePending) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space while
            // hidden.
            this.radio.currentTimeText.setVisibility(0);
        } else {
            this.radio.currentTimeText.setVisibility(4);
        }
        // updatePending serves as the toggle phase, so each run flips it.
        this.radio.updatePending = !this.radio.updatePending;
    }
}
