/*
 * Dialog cancel handler that cancels Radio39316's running track-info task, interrupting it if it
 * is running. It then refreshes the playback UI, hides the progress and removes dialog 3.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio39316 radio;

  CancelTaskOnCancelListener(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    // Nothing happens when no task was ever assigned.
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.refreshPlaybackUi();
      this.radio.hideRefreshProgress();
      this.radio.removeDialog(3);
    }
  }
}
