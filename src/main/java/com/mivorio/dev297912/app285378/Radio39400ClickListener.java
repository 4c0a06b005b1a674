/*
 * Clears the screen's showingTrackInfo flag on any button click of its dialog, whichever button
 * was pressed.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class Radio39400ClickListener
  implements DialogInterface.OnClickListener
{
  final Radio39400 radio;

  Radio39400ClickListener(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
