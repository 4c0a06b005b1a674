package com.mivorio.dev297912.app285378;

/**
 * Builds the track info text for item from stream metadata, then shows the track info dialog.
 */
final class TrackInfoListener2 implements StreamMetadataListener
{
	// References
	final Radio41222 radio;
	final AudioItem item;
	TrackInfoListener2(Radio41222 radio, AudioItem item)
	{
		this.radio = radio;
		this.item = item;
	}
    @Override
	public final void onStreamMetadata(StreamMetadata m)
	{
		// Remove the "getting track info" dialog
		radio.removeDialog(3);
		
		// The refresh spinner is hidden before any field is set, whether or not metadata
		// arrived.
		radio.hideRefreshProgress();

		// Check to see if we have metadata
		if ((m == null) || (m == StreamMetadata.empty()))
		{
            // A null result and the shared empty instance both fall back to the item's own title.
            // The empty test compares by identity.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
		}
		else
		{
			String newline = System.getProperty("line.separator");
			String track = "";
			
			// Get the track
			if (m.getSongTitle().length() > 0)
			{
				// Append the stream's song title to the item's title
				track = track + item.getTitle() + newline + newline + m.getSongTitle();
			}
			else
			{
				// Only the item's title
				track = track + item.getTitle();
			}
			
			// Update the title with whatever we have
	        radio.trackInfoTitle = track;
			
            String status;
            // Any nonzero status counts as online.
            if (m.getStreamStatus() != 0)
            {
                status = radio.getString(R.string.metadata_status_online); 
            }
            else
            {
                status = radio.getString(R.string.metadata_status_offline);
            }
	        
            // One line each for status, current/unique listeners, peak, max and bitrate.
            radio.trackInfoShoutcast = status + newline
	            + radio.getString(R.string.metadata_current_listeners, m.getCurrentListeners(), m.getUniqueListeners()) + newline
	            + radio.getString(R.string.metadata_peak_listeners, m.getPeakListeners()) + newline
	            + radio.getString(R.string.metadata_max_listeners, m.getMaxListeners()) + newline
	            + radio.getString(R.string.metadata_bitrate, m.getBitrate());
		}

		// Update the strings with appropriate values
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();

		// Hide the refresh spinner again
        radio.hideRefreshProgress();	        
		
		// Now displaying the track info
		radio.showingTrackInfo = true;

		// The playback controls are refreshed only after the fields have been set.
		radio.updatePlaybackUi();

		// Show the track info dialog
        radio.showDialog(2);

        // Tracker
    	Analytics.trackEvent("Radio", "Show Track Info", "7" + ".html");
	}
}
