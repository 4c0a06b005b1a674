/*
 * The fallback path for Radio41286 when reading metadata fails: it dismisses dialog 3, stops the
 * refresh indicator, refreshes playback, fills only the title and description from the item and
 * opens dialog 2.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoErrorRunnable22 implements Runnable
{
	final Radio41286 radio;
	final AudioItem item;

	TrackInfoErrorRunnable22(Radio41286 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public void run()
	{
		radio.removeDialog(3);
		radio.hideRefreshing();
		radio.refreshPlayback();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.hideRefreshing();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
