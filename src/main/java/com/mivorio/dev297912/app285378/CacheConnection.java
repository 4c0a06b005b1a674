/*
 * Handles the cache service binding for Radio41221. On connect it stores the service, sets
 * pendingFlag, gives the service the screen's cache file name and refreshes the playlist mode. On
 * disconnect it clears the flag, resets the cache state and refreshes again.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Radio41221 radio;

    CacheConnection(Radio41221 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        // The cast assumes the binder is a ServiceBinder; any other binder throws
        // ClassCastException.
        this.radio.cacheService = (AudioCacheService)((ServiceBinder)paramIBinder).getService();
        radio.pendingFlag = true;
        this.radio.cacheService.setCurrentItem("Radio41221_cache.dat");
        radio.getPlaylistMode();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
    	radio.pendingFlag = false;
    	Radio41221.resetCacheState(radio);
    	radio.getPlaylistMode();
    }
}
