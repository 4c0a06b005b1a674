/*
 * Scrolls the given ScrollView to the vertical offset saved in the screen's trackInfoScrollY, with
 * the horizontal offset held at 0.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class Radio39400ScrollTask
  implements Runnable
{
  final Radio39400 radio;
  final ScrollView scrollView;

  Radio39400ScrollTask(Radio39400 paramRadio39400, ScrollView paramScrollView)
  {
    this.radio = paramRadio39400;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
