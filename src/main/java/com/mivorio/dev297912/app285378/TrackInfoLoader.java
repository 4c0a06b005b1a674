/*
 * Turns a stream status lookup into the track info dialog for one playlist item. It is handed to
 * the lookup as its listener, and when the result arrives it writes the display fields on the
 * Radio41218 screen, then asks that screen to refresh and show dialog 2. Screen and item are fixed
 * at construction.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoLoader implements StreamMetadataListener {
    final Radio41218 radio;
    final AudioItem item;

    TrackInfoLoader(Radio41218 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    /**
     * Removes dialog 3 and the refresh progress, fills the track info fields from the stream's
     * status, refreshes the controls and shows dialog 2.
     * A failed lookup (the empty result) leaves only the item's title and description.
     */
    public final void onStreamMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.hideRefreshProgress();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoShoutcast = "";
        // An identity test. equals is not overridden, so only the shared instance counts as empty;
        // a separately built all-zero value is shown as a real result.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newLine = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A blank line separates the item title from the song: title, two line separators,
                // then the song title.
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            }
            // Any non-zero status reads as online, so 1 and 2 both pick the online string. The
            // five lines are joined by the platform separator, with none after the bitrate.
            radio.trackInfoShoutcast = radio.getString(metadata.getStreamStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Stream status has no artist, album or year, so these are blanked rather than left with
        // whatever the screen held before.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        // Every field is set before updateNowPlaying and showDialog(2), so both see the new
        // values.
        radio.showingTrackInfo = true;
        radio.updateNowPlaying();
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
