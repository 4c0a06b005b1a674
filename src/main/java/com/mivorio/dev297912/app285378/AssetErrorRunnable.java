/*
 * Runnable that fills Radio39316's track-info fields from the AudioItem alone and blanks the tag
 * fields. It closes dialog 3 and the progress, sets showingTrackInfo, opens dialog 2 and logs an
 * AssetFileDescriptor error event.
 */
package com.mivorio.dev297912.app285378;

final class AssetErrorRunnable
  implements Runnable
{
  final AudioItem item;
  final Radio39316 radio;

  AssetErrorRunnable(Radio39316 paramRadio39316, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39316;
    this.item = paramAudioItem;
  }

  public final void run()
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    // Unlike the metadata listeners, refreshPlaybackUi runs here before the fields are set.
    this.radio.refreshPlaybackUi();
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.hideRefreshProgress();
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    // The label keeps this event apart from the successful metadata path, which logs the same
    // category and action.
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
