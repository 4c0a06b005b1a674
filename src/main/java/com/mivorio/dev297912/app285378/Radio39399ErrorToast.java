/*
 * Removes dialog id 3, then shows a long toast (duration 1) saying the track info could not be
 * obtained.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class Radio39399ErrorToast
  implements Runnable
{
  final Radio39399 radio;

  Radio39399ErrorToast(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
