/*
 * Interstitial ad handler that never reports being loaded or showable in any activity, and does
 * nothing on dismissal.
 */
package com.mivorio.dev297912.app285378;

import android.app.Activity;

public final class InterstitialAdHandler extends AdHandler {
	@Override
	protected final boolean canShowIn(Activity activity) {
		return false;
	}

    @Override
    protected final void onDismissed() {
	}

    @Override
    protected final boolean isLoaded() {
        return false;
    }
}
