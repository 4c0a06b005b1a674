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
		Radio41218.clearTrackInfo(radio);                    
		// Unlike the metadata path, resetTrackInfo runs here before the fields and the flag are
		// set.
		Radio41218.resetTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio41218.updateTrackInfoView(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
