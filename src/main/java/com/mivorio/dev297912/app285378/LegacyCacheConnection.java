/*
 * Handles the cache service binding for Radio41218. On connect it stores the service, sets
 * cacheEnabled, gives the service the screen's cache file name and refreshes the playback mode. On
 * disconnect it clears the flag, resets the cache state and refreshes again.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LegacyCacheConnection implements ServiceConnection {
    final Radio41218 radio;

    LegacyCacheConnection(Radio41218 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
        this.radio.cacheEnabled = true;
        this.radio.audioCacheService.setCurrentItem("Radio41218_cache.dat");
        radio.getPlaybackMode();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    	radio.cacheEnabled = false;
    	Radio41218.resetCacheState(radio);
    	radio.getPlaybackMode();
    }
}
