/*
 * Tracks the cache service binding for the host: connecting stores the service, sets paused and
 * names the host's cache file, while disconnecting resets paused and clears cache state.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	final Radio39313 radio;

	CacheServiceConnection2(Radio39313 host) {
		radio = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.paused = true;
		// Must follow the assignment above, because it calls through the service just stored.
		radio.audioCacheService.setCurrentItem("Radio39313_cache.dat");
		radio.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.paused = false;
		radio.clearCacheState();
		radio.getPlaylistMode();
	}
}
