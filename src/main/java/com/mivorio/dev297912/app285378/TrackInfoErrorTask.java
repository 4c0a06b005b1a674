/*
 * Shows the track-information dialog when metadata could not be read. It removes dialog 3, hides
 * the refresh progress and refreshes the playback UI. It then fills the title and description from
 * the item, blanks the artist, album, year and stream fields, raises showingTrackInfo, shows
 * dialog 2 and logs an error-labelled analytics event.
 */
package com.mivorio.dev297912.app285378;

/**
 * The class {@code TrackInfoErrorTask}.
 */
final class TrackInfoErrorTask implements Runnable {

    TrackInfoErrorTask(Radio39311 radio, AudioItem item) {
	    this.radio = radio;
	    this.item = item;
    }

	/** {@inheritDoc} */
    @Override
    public final void run() {
	    radio.removeDialog(3);
	    radio.hideRefreshProgress();
	    radio.updatePlaybackUi();
	    radio.trackInfoTitle = item.getTitle();
	    radio.trackInfoArtist = "";
	    radio.trackInfoAlbum = "";
	    radio.trackInfoYear = "";
	    radio.trackInfoShoutcast = "";
	    radio.trackInfoDescription = item.getDescription();
	    radio.hideRefreshProgress();
	    radio.showingTrackInfo = true;
	    radio.showDialog(2);
	    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

	private final AudioItem item;

	final Radio39311 radio;
}
