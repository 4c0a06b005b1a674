/*
 * Runnable that removes dialog 3 on Radio39316 and shows a long toast (duration 1) saying track
 * info could not be fetched.
 */
package com.mivorio.dev297912.app285378;

import android.widget.Toast;

final class TrackInfoErrorRunnable
  implements Runnable
{
  final Radio39316 radio;

  TrackInfoErrorRunnable(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    Toast.makeText(this.radio, R.string.unable_to_get_track_info, 1).show();
  }
}
