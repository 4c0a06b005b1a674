/*
 * Binds the screen to the audio cache service: on connect it stores the service, marks it bound,
 * points it at this screen's cache file and refreshes state. On disconnect it clears the flag,
 * releases the service and refreshes again.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio39400CacheConnection
  implements ServiceConnection
{
  final Radio39400 radio;

  Radio39400CacheConnection(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.audioCacheBound = true;
    this.radio.audioCacheService.setCurrentItem("Radio39400_cache.dat");
    Radio39400.refreshState();
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.audioCacheBound = false;
    this.radio.releaseCacheService();
    Radio39400.refreshState();
  }
}
