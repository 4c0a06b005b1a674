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

  /**
   * Does nothing when no trackInfoTask is set. Otherwise the task is cancelled with interruption
   * and dialog 3 removed.
   */
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    if (this.radio.trackInfoTask != null)
    {
      this.radio.trackInfoTask.cancel(true);
      Radio39316.access$5000(this.radio);
      Radio39316.access$4200(this.radio);
      this.radio.removeDialog(3);
    }
  }
}
