/*
 * ServiceConnection that gives Radio39394 its AudioCacheService when the binding comes up and
 * drops it when the binding is lost. On connect it stores the service taken from the
 * ServiceBinder, sets trackFlag and points the service at the radio's own cache file name.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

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
    // The binder must be a ServiceBinder that wraps an AudioCacheService, or the casts throw
    // ClassCastException.
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.trackFlag = true;
    this.radio.audioCacheService.setCurrentItem("Radio39394_cache.dat");
    Radio39394.isAutoResume();
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // trackFlag is cleared and clearCacheState drops the service reference.
    this.radio.trackFlag = false;
    this.radio.clearCacheState();
    Radio39394.isAutoResume();
  }
}
