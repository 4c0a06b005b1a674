/*
 * ServiceConnection that supplies Radio39316 with its AudioCacheService while bound and drops it
 * on disconnect. On connect it stores the service taken from the ServiceBinder, sets
 * cacheAvailable and points the service at the radio's own cache file name.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection
  implements ServiceConnection
{
  final Radio39316 radio;

  RadioCacheConnection(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    // The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw
    // ClassCastException.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.cacheAvailable = true;
    this.radio.audioCacheService.setCurrentItem("Radio39316_cache.dat");
    Radio39316.supportsDownloads();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // The flag is cleared and the service reference dropped.
    this.radio.cacheAvailable = false;
    this.radio.clearCacheState();
    Radio39316.supportsDownloads();
  }
}
