package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * serviceReady is true only between the cache service's connect and disconnect callbacks.
 */
final class CacheServiceConnection5 implements ServiceConnection
{
	final Radio41222 activity;
	CacheServiceConnection5(Radio41222 activity)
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
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		// Set the flag that the service is ready to use
		activity.serviceReady = true;
		
		// Hand the cache data file name to the service
		activity.audioCacheService.setCurrentItem("Radio41222_cache.dat");

		// Result not used
		activity.getPlaylistMode();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		activity.serviceReady = false;

        // This is called after the flag is cleared, so it runs with serviceReady false.
        activity.clearCacheState();

		// Result not used
		activity.getPlaylistMode();
	}
}
