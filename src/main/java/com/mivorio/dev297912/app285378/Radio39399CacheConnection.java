/*
 * Binds the screen to the audio cache service: on connect it stores the service, marks it bound,
 * points it at this screen's cache file and refreshes state. On disconnect it clears the flag,
 * releases the service and refreshes again.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio39399CacheConnection
  implements ServiceConnection
{
  final Radio39399 radio;

  Radio39399CacheConnection(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.cacheServiceBound = true;
    this.radio.audioCacheService.setCurrentItem("Radio39399_cache.dat");
    Radio39399.refreshState();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.cacheServiceBound = false;
    this.radio.releaseCacheService();
    Radio39399.refreshState();
  }
}
