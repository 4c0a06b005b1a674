/*
 * Shows the Radio39394 track-info dialog from the captured item alone. Title and description are
 * copied and artist, album, year and stream text are blanked. Then prepareTrackInfo runs,
 * showingTrackInfo is set, and dialog 2 opens with an analytics event.
 */
package com.mivorio.dev297912.app285378;

final class TrackInfoErrorTask2 implements Runnable {
    final Radio39394 radio;
    final AudioItem item;

    TrackInfoErrorTask2(Radio39394 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        // Here refreshPlaybackUi runs before the fields are filled, unlike the metadata path.
        this.radio.refreshPlaybackUi();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.prepareTrackInfo();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
