/*
 * Each run makes timeCurrentView visible when pendingRestore is true and invisible otherwise, then
 * flips the flag, so repeated runs make the view blink. When the view is absent, the flag stays
 * unchanged.
 */
package com.mivorio.dev297912.app285378;

import android.view.View;

/**
 * The class {@code VisibilityToggleTask}.
 */
final class VisibilityToggleTask implements Runnable {

    VisibilityToggleTask(Radio39311 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
	    if (radio.timeCurrentView != null) {
		    if (radio.pendingRestore) {
		        radio.timeCurrentView.setVisibility(View.VISIBLE);
		    } else {
		        radio.timeCurrentView.setVisibility(View.INVISIBLE);
		    }
	
		    radio.pendingRestore = !radio.pendingRestore;
	    }
    }

	final Radio39311 radio;
}
