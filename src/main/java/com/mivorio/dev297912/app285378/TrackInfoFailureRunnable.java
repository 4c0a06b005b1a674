/*
 * Fallback used when track details cannot be read: removes dialog 3, fills track info from the
 * item alone, leaving artist, album, year and shoutcast text blank, then shows dialog 2 and logs
 * an error event.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoFailureRunnable implements Runnable {
	final Radio39313 radio;
	final AudioItem item;

	TrackInfoFailureRunnable(Radio39313 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}

	@Override
	public final void run() {
		// hide progress indicator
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
}
