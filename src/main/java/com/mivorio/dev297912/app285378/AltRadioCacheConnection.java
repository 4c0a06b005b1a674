package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service, using trackFlag as the bound flag, and hands it the file name
 * "Radio39394_cache.dat".
 */
final class AltRadioCacheConnection
  implements ServiceConnection
{
  final Radio39394 radio;

  AltRadioCacheConnection(Radio39394 paramRadio39394)
  {
    this.radio = paramRadio39394;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.trackFlag = true;
    this.radio.audioCacheService.setCurrentItem("Radio39394_cache.dat");
    Radio39394.access$4400();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // trackFlag is cleared, but audioCacheService is not set to null.
    this.radio.trackFlag = false;
    Radio39394.access$6800(this.radio);
    Radio39394.access$4400();
  }
}
