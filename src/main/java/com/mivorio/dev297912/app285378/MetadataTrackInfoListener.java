/*
 * When track metadata arrives, removes dialog 3, fills the host's track-info fields from the item
 * and the metadata, then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev297912.app285378;

final class MetadataTrackInfoListener implements TrackInfoListener {
	final Radio39313 radio;
	final AudioItem item;

	MetadataTrackInfoListener(Radio39313 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		// hide progress indicator
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		radio.trackInfoTitle = item.getTitle();

		if (null != metadata) {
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

		// Marks the info dialog as showing; the host's dialog cancel and click listeners reset
		// this flag.
		radio.showingTrackInfo = true;
		radio.updatePlaybackUi();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
