/*
 * Builds the track info text for a stream item from received stream metadata, then closes dialog
 * 3, shows dialog 2 and logs an analytics event. With metadata, the song title goes under the item
 * title, and a status block is composed from string resources.
 */
package com.mivorio.dev297912.app285378;

final class StreamMetadataCallback implements StreamMetadataListener {
    final Radio41221 radio;
    final AudioItem item;

    StreamMetadataCallback(Radio41221 radio, AudioItem item) {
        this.radio = radio;
    	this.item = item;
    }

    public final void onStreamMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.hideRefreshing();
        // == compares identity, so only the exact StreamMetadata.empty() instance is treated as
        // empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
    		radio.trackInfoTitle = item.getTitle();
    		radio.trackInfoShoutcast = "";
        } else {
    		String separator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			// For example, item title "Jazz FM" and song "Blue" give "Jazz FM", a blank line,
    			// then "Blue".
    			radio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
    		} else {
    			radio.trackInfoTitle = item.getTitle();
    		}
    		
    		int status = metadata.getStreamStatus();
    		String onlineStatus;
    		// Any nonzero status counts as online; only 0 counts as offline.
    		if (status != 0) {
    			onlineStatus = radio.getString(R.string.metadata_status_online);
    		} else {
    			onlineStatus = radio.getString(R.string.metadata_status_offline);
    		}
    		
    		// Five lines joined by the platform separator with no trailing separator: the status,
    		// current and unique listeners, peak, max and bitrate.
    		radio.trackInfoShoutcast = onlineStatus + separator +
    			radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator + 
    			radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator + 
    			radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator +
    			radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }

        // Stream info has no artist, album or year, so these are cleared on both paths.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.hideRefreshing();
        radio.showingTrackInfo = true;
        radio.updateProgress();
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }
}
