package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for cache service.
 */
final class CacheServiceConnection6 implements ServiceConnection
{
	/**
	 * Binds the cache service and keeps ready true only while it is connected.
	 */
	final Radio41286 radio;

	CacheServiceConnection6(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// We've bound to AudioCacheService, cast the IBinder and get the cache service instance.
		ServiceBinder binder = (ServiceBinder)service;
		radio.audioCacheService = (AudioCacheService)binder.getService();
		radio.ready = true;

		// Hand the cache data file name of this radio to the cache service.
		radio.audioCacheService.setCurrentItem("Radio41286_cache.dat");
		radio.getPlayMode();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0)
	{
		radio.ready = false;
		// Losing the cache service also drops this screen's cache state.
		radio.clearCacheState();
		radio.getPlayMode();
	}
}
