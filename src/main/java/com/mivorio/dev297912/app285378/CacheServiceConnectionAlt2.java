package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * autoPlay is true only between the cache service's connect and disconnect callbacks.
 */
final class CacheServiceConnectionAlt2 implements ServiceConnection
    {
	final Radio41285 activity;
	CacheServiceConnectionAlt2(Radio41285 activity)
	{
		this.activity = activity;
	}

	/**
	 * The cache data file name is fixed per activity, so each activity's entries are stored
	 * separately.
	 */
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Get the service from the binder
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		// Set the flag that the service is ready to use
		activity.autoPlay = true;
		
		// Hand the cache data file name to the service
		activity.cacheService.setCurrentItem("Radio41285_cache.dat");

		// Result not used
		activity.getPlaylistOrder();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.autoPlay = false;

        // This is called after the flag is cleared, so it runs with autoPlay false.
        activity.releaseCacheService();

		// Result not used
		activity.getPlaylistOrder();
    }
}
