/*
 * Copies loaded metadata for one captured item into the Radio39394 screen's track-info fields. It
 * then calls prepareTrackInfo, sets showingTrackInfo, refreshes the playback UI, opens dialog 2
 * and logs an analytics event. Title and description come from the item; artist, album and year
 * come from the metadata or are blank when it is null.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoCallback2 implements TrackInfoListener {
    final Radio39394 radio;
    final AudioItem item;

    TrackInfoCallback2(Radio39394 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        this.radio.trackInfoTitle = this.item.getTitle();
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }

        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        // prepareTrackInfo runs only after every field has been assigned.
        this.radio.prepareTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.refreshPlaybackUi();
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
