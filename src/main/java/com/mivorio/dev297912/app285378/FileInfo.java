/*
 * After closing dialog 3 and the refresh progress, fills the Radio39316 screen's track info fields
 * when a track's metadata loads. Title and description always come from the AudioItem; artist,
 * album and year come from the metadata. It then sets showingTrackInfo and refreshes the UI before
 * showing dialog 2.
 */
package com.mivorio.dev297912.app285378;

final class FileInfo
  implements TrackInfoListener
{
  final AudioItem item;
  final Radio39316 radio;

  FileInfo(Radio39316 paramRadio39316, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39316;
    this.item = paramAudioItem;
  }

  public final void onMetadataLoaded(TrackMetadata paramTrackMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null metadata blanks the three fields, so values from an earlier track do not remain.
    if (paramTrackMetadata != null)
    {
      this.radio.trackInfoArtist = paramTrackMetadata.getArtist();
      this.radio.trackInfoAlbum = paramTrackMetadata.getAlbum();
      this.radio.trackInfoYear = paramTrackMetadata.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.hideRefreshProgress();
    this.radio.showingTrackInfo = true;
    this.radio.refreshPlaybackUi();
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
