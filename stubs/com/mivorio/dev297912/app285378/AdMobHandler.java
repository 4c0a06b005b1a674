// Stand-in for the AdMob ad network behind AdPercentageSelector's AdMobHandler. The network's SDK is
// not part of the build (and the unit id is a placeholder), so this handler never has an ad to show.
package com.mivorio.dev297912.app285378;

import android.app.Activity;

final class AdMobHandler extends AdHandler {
    final String adUnitId;

    AdMobHandler(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    protected boolean canShowIn(Activity activity) {
        return false;
    }

    @Override
    protected void onDismissed() {
    }

    @Override
    protected boolean isLoaded() {
        return false;
    }
}
