/*
 * Tracks the cache service binding for the host: connecting stores the service, raises
 * cacheServiceBound and names the host's cache file, while disconnecting lowers the flag and
 * clears cache state.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio39314 radio;

	CacheServiceConnectionAlt(Radio39314 host) {
		radio = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.cacheServiceBound = true;
		// Must follow the assignment above, because it calls through the service just stored.
		radio.audioCacheService.setCurrentItem("Radio39314_cache.dat");
		radio.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		radio.clearCacheState();
		radio.getPlaylistMode();
	}
}
