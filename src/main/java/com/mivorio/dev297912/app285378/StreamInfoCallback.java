/*
 * Receives stream metadata for an item and closes dialog 3 and the refresh indicator. It fills the
 * radio's trackInfo fields, then sets showingTrackInfo, refreshes playback and shows dialog 2.
 * With metadata, the song title is appended to the title after a blank line, and the Shoutcast
 * text gives status, listeners, peak, max and bitrate, one per line. Without metadata, these fall
 * back to the plain title and an empty string.
 */
package com.mivorio.dev297912.app285378;

final class StreamInfoCallback implements StreamMetadataListener
{
	final Radio41286 radio;
	final AudioItem item;

	StreamInfoCallback(Radio41286 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onStreamMetadata(StreamMetadata metadata)
	{
		radio.removeDialog(3);
		radio.hideRefreshing();

		// A null result and the empty() instance both take the fallback branch.
		if ( metadata != null && metadata != StreamMetadata.empty() )
		{
			String lineSep = System.getProperty("line.separator");

			if ( metadata.getSongTitle().length() > 0 )
			{
				// Append the stream title to the item title.
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			}
			else
			{
				radio.trackInfoTitle = item.getTitle();
			}

			// Any nonzero stream status counts as online.
			radio.trackInfoShoutcast = (metadata.getStreamStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline)) + lineSep +
				radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + lineSep +
				radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + lineSep +
				radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + lineSep +
				radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}

		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.hideRefreshing();
		radio.showingTrackInfo = true;
		radio.refreshPlayback();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}
}
