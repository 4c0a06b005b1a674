package com.mivorio.dev297912.app285378;

import android.app.Activity;

/**
 * One ad network's handler. AdPercentageSelector marks the one it picks as selected; AdHelper
 * loads it and asks it to show. An ad is shown only when one is loaded and the network can show
 * it in the activity.
 */
abstract class AdHandler {
    boolean selected;

    boolean show(Activity activity) {
        return isLoaded() && canShowIn(activity);
    }

    void load() {
    }

    protected abstract boolean canShowIn(Activity activity);

    protected abstract void onDismissed();

    protected abstract boolean isLoaded();
}
