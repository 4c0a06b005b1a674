/*
 * Shows track info built from the item alone: the title and description, with artist, album, year
 * and shoutcast blank. Before that it closes dialog 3 and the progress and clears the task, and
 * the analytics event carries an error label.
 */
package com.mivorio.dev297912.app285378;

final class Radio39399TrackInfoErrorTask
  implements Runnable
{
  final Radio39399 radio;
  final AudioItem item;

  Radio39399TrackInfoErrorTask(Radio39399 paramRadio39399, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39399;
    this.item = paramAudioItem;
  }

  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    this.radio.clearTrackInfoTask();
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.populateTrackInfo();
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
