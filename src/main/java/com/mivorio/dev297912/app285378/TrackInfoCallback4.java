/*
 * Receives loaded metadata for one item, fills Radio41221's track info fields from the item and
 * the metadata, then closes dialog 3, shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoCallback4 implements TrackInfoListener {
    final Radio41221 radio;
    final AudioItem item;

    TrackInfoCallback4(Radio41221 radio, AudioItem item) {
        this.radio = radio;
    	this.item = item;
    }

    public final void onMetadataLoaded(TrackMetadata metadata) {
        radio.removeDialog(3);
        radio.hideRefreshing();                    
        radio.trackInfoTitle = item.getTitle();
        // Null metadata sets artist, album and year to empty strings instead of reading them.
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.hideRefreshing();
        // The flag is set and progress updated before showDialog(2) runs.
        radio.showingTrackInfo = true;
        radio.updateProgress();
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
