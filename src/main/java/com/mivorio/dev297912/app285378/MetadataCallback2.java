/*
 * Fills the Radio39312 track-information fields from stream metadata and shows dialog 2, after
 * first removing dialog 3 and hiding the refresh progress. Empty metadata yields just the item
 * title. Real metadata adds the song title and a multi-line status text. Artist, album and year
 * are always blanked here.
 */
package com.mivorio.dev297912.app285378;

/**
 * The class {@code MetadataCallback2}.
 */
final class MetadataCallback2 implements StreamMetadataListener {

    MetadataCallback2(Radio39312 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
    }

	/**
	 * Display information about the selected track.
	 * 
	 * @param metadata
	 *            stream metadata, may be null.
	 */
    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    // The empty check compares identity with StreamMetadata.empty(), so only that exact
	    // instance or null takes this branch.
	    if (metadata == null || metadata == StreamMetadata.empty()) {
	        radio.trackInfoTitle = item.getTitle();
	        radio.trackInfoShoutcast = "";
	    } else {
		    final String newLine = System.getProperty("line.separator");
	        if (metadata.getSongTitle().length() > 0) {
	            // Example: item title "Station A" and song "Song B" give "Station A", two line
	            // separators, then "Song B".
	            radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
	        } else {
	            radio.trackInfoTitle = item.getTitle();
	        }
	        String statusMessage;
	        // Any non-zero stream status counts as online; only 0 counts as offline.
	        if (metadata.getStreamStatus() != 0) {
	        	statusMessage = radio.getString(R.string.metadata_status_online);
	        } else {
	        	statusMessage = radio.getString(R.string.metadata_status_offline);
	        }
	        // Five lines joined by the line separator, with none after the last: status, current
	        // and unique listeners, peak listeners, maximum listeners and bitrate.
	        radio.trackInfoShoutcast = new StringBuilder()
	        		.append(statusMessage)
	        		.append(newLine)
	        		.append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
	        		.append(newLine)
	        		.append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
	        		.append(newLine)
	        		.append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
	        		.append(newLine)
	        		.append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
	        		.toString();
	    }
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.hideRefreshProgress();
	    radio.showingTrackInfo = true;
	    radio.updateProgress();
	    radio.showDialog(2);
	    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }

	private final AudioItem item;

	final Radio39312 radio;
}
