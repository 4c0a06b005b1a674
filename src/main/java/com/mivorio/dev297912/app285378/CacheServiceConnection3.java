package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback for connection/disconnection to cache service
 */
final class CacheServiceConnection3 implements ServiceConnection {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new connection
     * 
     * @param activity Outer activity reference
     */
    CacheServiceConnection3(Radio39315 activity) {
        this.activity = activity;
    }
    // This is called when the connection with the service has been
    // established, giving us the service object we can use to
    // interact with the service. The service runs in our own process,
    // so its IBinder can be cast to a concrete class and accessed directly.

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // unusedFlag2 turns true only after the service reference is set, and before the cache
        // file is loaded.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.unusedFlag2 = true;
        // The cache switches to the same fixed file name on every connect.
        activity.audioCacheService.setCurrentItem("Radio39315_cache.dat");
        activity.currentPlaylistMode();
    }

    // This is called when the connection with the service has been
    // unexpectedly lost.

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On loss, the ready flag drops first, then the service reference is released.
        activity.unusedFlag2 = false;
        activity.releaseCacheService();
        activity.currentPlaylistMode();
    }
}
