package com.mivorio.dev297912.app285378;

final class LegacyTrackInfoErrorTask implements Runnable {
    final Radio41218 radio;
    final AudioItem item;

    LegacyTrackInfoErrorTask(Radio41218 radio, AudioItem item) {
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
		radio.hideRefreshProgress();                    
		// Unlike the metadata path, updateNowPlaying runs here before the fields and the flag are
		// set.
		radio.updateNowPlaying();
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
