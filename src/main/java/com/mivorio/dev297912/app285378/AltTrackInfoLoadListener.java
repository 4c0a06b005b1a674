/*
 * Turns stream metadata for one AudioItem into Radio39394's track-info fields and opens the
 * track-info dialog. It first removes dialog 3 and the refresh progress. When metadata is present
 * it builds a title and a multi-line listener and bitrate summary; otherwise it uses the item's
 * title and an empty summary. prepareTrackInfo runs after every field is set and before dialog 2
 * is shown.
 */
package com.mivorio.dev297912.app285378;

final class AltTrackInfoLoadListener
  implements StreamMetadataListener
{
  final AudioItem item;
  final Radio39394 radio;

  AltTrackInfoLoadListener(Radio39394 paramRadio39394, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39394;
    this.item = paramAudioItem;
  }

  public final void onStreamMetadata(StreamMetadata paramMetadataResult)
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    // Both null and the shared empty instance, compared by identity, mean there is no metadata.
    if ((paramMetadataResult != null) && (paramMetadataResult != StreamMetadata.empty()))
    {
      String str = System.getProperty("line.separator");
      // A non-empty song title goes after a blank line, e.g. "Station" + sep + sep + "Song".
      if (paramMetadataResult.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str + str + paramMetadataResult.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      // Any non-zero stream status is reported as online; only 0 is offline.
      String status = paramMetadataResult.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      // Five lines joined by the platform separator: status, current and unique listeners, peak,
      // maximum and bitrate.
      this.radio.trackInfoShoutcast = (status + str + this.radio.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramMetadataResult.getCurrentListeners()), Integer.valueOf(paramMetadataResult.getUniqueListeners()) }) + str + this.radio.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramMetadataResult.getPeakListeners()) }) + str + this.radio.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramMetadataResult.getMaxListeners()) }) + str + this.radio.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramMetadataResult.getBitrate()) }));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    // prepareTrackInfo reads the fields set above, so it must stay after them.
    this.radio.prepareTrackInfo();
    this.radio.showingTrackInfo = true;
    this.radio.refreshPlaybackUi();
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
