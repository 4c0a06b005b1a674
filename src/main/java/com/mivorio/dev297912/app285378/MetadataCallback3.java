/*
 * Turns stream status data for one item into the Radio39397 screen's track-info text and opens
 * dialog 2. The title is the item title, with the current song added after a blank line when there
 * is one. The stream block lists status, listeners, peak, maximum and bitrate from string
 * resources, one per line. Artist, album and year are always cleared, and the description comes
 * from the item.
 */
package com.mivorio.dev297912.app285378;

final class MetadataCallback3 implements StreamMetadataListener {
    final Radio39397 radio;
    final AudioItem item;

    MetadataCallback3(Radio39397 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        // Null or the empty() value both fall back to the item title and an empty stream block.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            this.radio.trackInfoTitle = this.item.getTitle();
            this.radio.trackInfoShoutcast = "";
        } else {
            // The platform line separator joins every part, so the text uses the device's own line
            // break.
            String newline = System.getProperty("line.separator");
            // Two separators leave a blank line between station and song. For example, item title
            // T and song S give T, an empty line, then S.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.trackInfoTitle = this.item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                this.radio.trackInfoTitle = this.item.getTitle();
            }

            // Any nonzero stream status counts as online; only 0 gives the offline text.
            String status = metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
            // Current and unique listener counts are formatted into one string.
            String currentListeners = this.radio.getString(R.string.metadata_current_listeners, new Object[] {
                        Integer.valueOf(metadata.getCurrentListeners()),
                        Integer.valueOf(metadata.getUniqueListeners())
                    });
            String peakListeners = this.radio.getString(R.string.metadata_peak_listeners, new Object[] {
                        Integer.valueOf(metadata.getPeakListeners())
                    });
            String maxListeners = this.radio.getString(R.string.metadata_max_listeners, new Object[] {
                        Integer.valueOf(metadata.getMaxListeners())
                    });
            String bitrate = this.radio.getString(R.string.metadata_bitrate, new Object[] {
                        Integer.valueOf(metadata.getBitrate())
                    });
            // Builds five lines with no trailing separator: status, current and unique listeners,
            // peak, maximum, then bitrate.
            StringBuilder info = new StringBuilder()
                    .append(status)
                    .append(newline)
                    .append(currentListeners)
                    .append(newline)
                    .append(peakListeners)
                    .append(newline)
                    .append(maxListeners)
                    .append(newline)
                    .append(bitrate);
            this.radio.trackInfoShoutcast = info.toString();
        }

        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.hideRefreshProgress();
        this.radio.showingTrackInfo = true;
        this.radio.refreshPlaybackState();
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
