/*
 * Each run makes currentTimeView visible when blinkVisible is true and invisible otherwise, then
 * flips the flag, so repeated runs make the view blink. When the view is absent, the flag stays
 * unchanged.
 */
package com.mivorio.dev297912.app285378;

import android.view.View;

/**
 * The class {@code AltVisibilityToggleTask}.
 */
final class AltVisibilityToggleTask implements Runnable {

    AltVisibilityToggleTask(Radio39312 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
	    if (radio.currentTimeView != null) {
		    if (radio.blinkVisible) {
		        radio.currentTimeView.setVisibility(View.VISIBLE);
		    } else {
		        radio.currentTimeView.setVisibility(View.INVISIBLE);
		    }
	
		    radio.blinkVisible = !radio.blinkVisible;
	    }
    }

	final Radio39312 radio;
}
