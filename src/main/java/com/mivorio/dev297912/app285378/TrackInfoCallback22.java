/*
 * Handles loaded track metadata for an item. It closes dialog 3 and the refresh indicator, takes
 * the title and description from the item and the artist, album and year from the metadata, then
 * marks track info as showing, refreshes playback and shows dialog 2.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoCallback22 implements TrackInfoListener
{
	final Radio41286 radio;
	final AudioItem item;

	TrackInfoCallback22(Radio41286 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(TrackMetadata metadata)
	{
		radio.removeDialog(3);
		radio.hideRefreshing();
		radio.trackInfoTitle = item.getTitle();

		// A null result leaves artist, album and year as empty strings.
		if ( metadata != null )
		{
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.hideRefreshing();
		radio.showingTrackInfo = true;
		radio.refreshPlayback();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
