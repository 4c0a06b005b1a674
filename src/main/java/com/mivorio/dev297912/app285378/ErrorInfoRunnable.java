package com.mivorio.dev297912.app285378;

/**
 * Error path: shows only the item's title and description. The other fields are cleared so values
 * from an earlier track don't remain.
 */
final class ErrorInfoRunnable implements Runnable
{
	// References
	final Radio41222 radio;
	final AudioItem item;
	ErrorInfoRunnable(Radio41222 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

	@Override
	public final void run()
	{
		// Remove the "getting track info" dialog
		radio.removeDialog(3);
		
		radio.hideRefreshProgress();

		// Unlike the metadata paths, the playback controls are refreshed before the fields are set.
		radio.updatePlaybackUi();

		// Only the item's own info is available
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
	
		// Hide the refresh spinner again
		radio.hideRefreshProgress();
		
		// Now displaying the track info
		radio.showingTrackInfo = true;
		
		// Show the track info dialog
		radio.showDialog(2);
		
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}
}
