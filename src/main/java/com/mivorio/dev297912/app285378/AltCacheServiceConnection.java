/*
 * Tracks the binding to the cache service for Radio39312. On connect it stores the bound service,
 * raises ringtoneSetPending and selects a fixed cache item. On disconnect it clears the flag and
 * calls clearCacheState; both paths end by refreshing the playback mode.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The class {@code AltCacheServiceConnection}.
 */
final class AltCacheServiceConnection implements ServiceConnection {

    AltCacheServiceConnection(Radio39312 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder or this cast throws. The service is stored here
        // before setCurrentItem is called on it below.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.ringtoneSetPending = true;
		radio.audioCacheService.setCurrentItem("Radio39312_cache.dat");
		radio.getPlaybackMode();
    }

	/** {@inheritDoc} */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.ringtoneSetPending = false;
		radio.clearCacheState();
		radio.getPlaybackMode();
	}

	final Radio39312 radio;
}
