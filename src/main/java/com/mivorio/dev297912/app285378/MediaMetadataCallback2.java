package com.mivorio.dev297912.app285378;

/**
 * Fills the track info fields from extracted track metadata for item, then shows the track info
 * dialog.
 */
final class MediaMetadataCallback2 implements TrackInfoListener
{
	// References
	final Radio41222 radio;
	final AudioItem item;
	MediaMetadataCallback2(Radio41222 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}

    /**
     * The title always comes from the item and the shoutcast text is always cleared. Null metadata
     * leaves artist, album and year empty rather than keeping earlier values.
     */
    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
	{
        // Remove the "getting track info" dialog
        radio.removeDialog(3);
        
        radio.hideRefreshProgress();

        // Set the track title
        radio.trackInfoTitle = item.getTitle();
        
        // Now update the strings with appropriate values
        if (metadata != null)
        {
            // Metadata contains something
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
        }
        else
        {
            // Nothing was returned by the extractor
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        
        // Set the description and shoutcast info
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Hide the refresh spinner again
		radio.hideRefreshProgress();
        
        // Now displaying the track info
        radio.showingTrackInfo = true;

        // The playback controls are refreshed after the fields are set and before the dialog is shown.
        radio.updatePlaybackUi();

        // Show the track info dialog
        radio.showDialog(2);

        // The label separates this path from the stream metadata and error paths in analytics.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}
}
