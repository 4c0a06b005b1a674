/*
 * Handles stream metadata for the track-info dialog: removes dialog 3, builds the title and a
 * multi-line stream status block from the result, blanks artist, album and year, then refreshes
 * now-playing, shows dialog 2 and logs an event.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoStreamListenerAlt implements StreamMetadataListener {
	final Radio39314 radio;
	final AudioItem item;

	TrackInfoStreamListenerAlt(Radio39314 host, AudioItem audioItem) {
		radio = host;
		item = audioItem;
	}

	@Override
	public final void onStreamMetadata(final StreamMetadata result) {
		// hide progress indicator
		radio.removeDialog(3);

		radio.hideRefreshProgress();

		// A null result, or the shared empty instance (compared by identity), falls back to the
		// item title with no status block.
		if (null == result || result == StreamMetadata.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			final String newLine = System.getProperty("line.separator");
			// The song title is added after a blank line only when it is non-empty, e.g. the item
			// title, two line separators, then the song.
			if (result.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + result.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			final String status = result.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline);
			final String currentListeners = radio.getString(R.string.metadata_current_listeners, result.getCurrentListeners(), result.getUniqueListeners());
			final String peakListeners = radio.getString(R.string.metadata_peak_listeners, result.getPeakListeners());
			final String maxListeners = radio.getString(R.string.metadata_max_listeners, result.getMaxListeners());
			final String bitrate = radio.getString(R.string.metadata_bitrate, result.getBitrate());
			// Lines are joined with the platform line separator in this order: online or offline
			// state (a nonzero status means online), current listeners, peak, max, bitrate.
			radio.trackInfoShoutcast = new StringBuilder().append(status).append(newLine)
				.append(currentListeners).append(newLine).append(peakListeners).append(newLine)
				.append(maxListeners).append(newLine).append(bitrate).toString();
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		radio.hideRefreshProgress();

		radio.showingTrackInfo = true;
		radio.updateNowPlaying();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
