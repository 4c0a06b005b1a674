/*
 * When the dialog is cancelled while a track info task is pending, this cancels that task with
 * interruption, clears it, hides the refresh progress and removes dialog id 3. With no task it
 * does nothing.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class Radio39399DialogCancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio39399 radio;

  Radio39399DialogCancelListener(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      this.radio.clearTrackInfoTask();
      this.radio.hideRefreshProgress();
      this.radio.removeDialog(3);
    }
  }
}
