package com.mivorio.dev297912.app285378;

/**
 * Shows a live stream's status in Radio39311's track info dialog: the station's title with the
 * current song, and online/offline, listeners, peak, maximum and bitrate.
 */
final class RemoteTrackInfoCallback implements StreamMetadataListener {

    RemoteTrackInfoCallback(Radio39311 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    // A failed lookup delivers the empty value: only the item title is shown.
	    if (metadata != null && metadata != StreamMetadata.empty()) {
		    String newLine = System.getProperty("line.separator");
		    radio.trackInfoTitle = item.getTitle();
		    if (metadata.getSongTitle().length() > 0) {
			    radio.trackInfoTitle += newLine + newLine + metadata.getSongTitle();
		    }
		    radio.trackInfoShoutcast = radio.getString(metadata.getStreamStatus() != 0
				    ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
				    + radio.getString(R.string.metadata_current_listeners,
						    metadata.getCurrentListeners(), metadata.getUniqueListeners()) + newLine
				    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + newLine
				    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + newLine
				    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
	    } else {
		    radio.trackInfoTitle = item.getTitle();
		    radio.trackInfoShoutcast = "";
	    }
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.showingTrackInfo = true;
	    radio.updatePlaybackUi();
	    radio.showDialog(2);
	    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }

	private final AudioItem item;

	final Radio39311 radio;
}
