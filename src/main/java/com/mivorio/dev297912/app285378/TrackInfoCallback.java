package com.mivorio.dev297912.app285378;

/**
 * The class {@code TrackInfoCallback}.
 */
final class TrackInfoCallback implements TrackInfoListener {

    TrackInfoCallback(Radio39311 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
    }

	/**
	 * Display information about the selected track.
	 * 
	 * @param metadata
	 *            track metadata, may be null.
	 */
    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
	    // Dialog 3 is removed and the refresh progress hidden before any field is filled and
	    // dialog 2 is shown.
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    radio.trackInfoTitle = item.getTitle();
	    // Null metadata blanks artist, album and year rather than keeping values from an earlier
	    // track.
	    if (metadata != null) {
	        radio.trackInfoArtist = metadata.getArtist();
	        radio.trackInfoAlbum = metadata.getAlbum();
	        radio.trackInfoYear = metadata.getYear();
	    } else {
	        radio.trackInfoArtist = "";
	        radio.trackInfoAlbum = "";
	        radio.trackInfoYear = "";
	    }
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.hideRefreshProgress();
	    radio.showingTrackInfo = true;
	    radio.updatePlaybackUi();
	    radio.showDialog(2);
	    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

	private final AudioItem item;

	final Radio39311 radio;
}
