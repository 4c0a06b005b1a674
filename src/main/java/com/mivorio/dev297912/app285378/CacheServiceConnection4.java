/*
 * Tracks the binding to the audio cache service. On connect it stores the service, marks it ready,
 * sets its cache file and rereads playlist mode. On disconnect it clears the flag and cache state,
 * then rereads the mode.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Radio39397 radio;

    CacheServiceConnection4(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or this cast throws
        // ClassCastException.
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.radio.serviceReady = true;
        // The cache file name is set right after binding, before the playlist mode is read.
        this.radio.audioCacheService.setCurrentItem("Radio39397_cache.dat");
        this.radio.getPlaylistMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceReady = false;
        this.radio.clearCacheState();
        this.radio.getPlaylistMode();
    }
}
