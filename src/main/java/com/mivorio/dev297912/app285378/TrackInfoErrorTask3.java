package com.mivorio.dev297912.app285378;

final class TrackInfoErrorTask3 implements Runnable {
    final Radio41221 radio;
    final AudioItem item;

    TrackInfoErrorTask3(Radio41221 radio, AudioItem item) {
        this.radio = radio;
    	this.item = item;
    }

	/**
	 * Used when metadata could not be read. It shows the same dialog with only the item's title
	 * and description filled.
	 */
	public final void run() {
        //Unable to obtain metadata.
		radio.removeDialog(3);
		radio.hideRefreshing();                    
		// Unlike the metadata path, updateProgress runs here before the fields and the flag are
		// set.
		radio.updateProgress();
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
