/*
 * Turns stream metadata for one item into the track info dialog. It closes dialog 3 and the
 * progress, then builds the title and a multi-line status text from the metadata, blanking artist,
 * album and year. Last it fills the view, marks the info as shown, clears the task and opens
 * dialog 2.
 */
package com.mivorio.dev297912.app285378;

final class Radio39400MetadataCallback
  implements StreamMetadataListener
{
  final Radio39400 radio;
  final AudioItem item;

  Radio39400MetadataCallback(Radio39400 paramRadio39400, AudioItem paramAudioItem)
  {
    this.radio = paramRadio39400;
    this.item = paramAudioItem;
  }

  @Override
  public final void onStreamMetadata(StreamMetadata paramStreamMetadata)
  {
    this.radio.removeDialog(3);
    this.radio.hideRefreshProgress();
    // Null, or the very instance returned by StreamMetadata.empty() (compared with !=), falls back
    // to the plain item title and an empty status text.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      String str = System.getProperty("line.separator");
      // A non-empty song title goes two line breaks below the item title, e.g. "Station" + sep +
      // sep + "Song".
      if (paramStreamMetadata.getSongTitle().length() > 0)
        this.radio.trackInfoTitle = (this.item.getTitle() + str + str + paramStreamMetadata.getSongTitle());
      else
        this.radio.trackInfoTitle = this.item.getTitle();
      // Five lines joined by the platform line separator, with none after the last: online or
      // offline (any nonzero status counts as online), current and unique listeners, peak,
      // maximum, and bitrate.
      this.radio.trackInfoShoutcast = new StringBuilder()
          .append(paramStreamMetadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online)
          : this.radio.getString(R.string.metadata_status_offline)).append(str)
          .append(this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(paramStreamMetadata.getCurrentListeners()),
          Integer.valueOf(paramStreamMetadata.getUniqueListeners()))).append(str)
          .append(this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(paramStreamMetadata.getPeakListeners()))).append(str)
          .append(this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(paramStreamMetadata.getMaxListeners()))).append(str)
          .append(this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(paramStreamMetadata.getBitrate()))).toString();
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // These fields are blanked in both branches, since stream metadata carries no artist, album or
    // year here.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    this.radio.populateTrackInfo();
    this.radio.showingTrackInfo = true;
    this.radio.clearTrackInfoTask();
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
