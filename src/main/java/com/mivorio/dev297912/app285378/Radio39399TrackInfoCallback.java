/*
 * Turns loaded track metadata for one item into the screen's track info dialog. It closes dialog 3
 * and the refresh progress, fills the trackInfo fields from the item and the metadata, and builds
 * the view. It then marks the info as shown, clears the pending task and opens dialog 2.
 */
package com.mivorio.dev297912.app285378;

final class Radio39399TrackInfoCallback
  implements TrackInfoListener
{
  final Radio39399 radio;
  final AudioItem item;

  Radio39399TrackInfoCallback(Radio39399 paramRadio39399, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39399;
    this.item = paramAudioItem;
  }

  @Override
  public final void onMetadataLoaded(TrackMetadata paramTrackMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null metadata leaves artist, album and year as empty strings rather than null; the shoutcast
    // text is emptied in both cases.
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
    // Runs only after every field is set and before showDialog(2), so the dialog shows these
    // values.
    this.radio.populateTrackInfo();
    this.radio.showingTrackInfo = true;
    this.radio.clearTrackInfoTask();
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
