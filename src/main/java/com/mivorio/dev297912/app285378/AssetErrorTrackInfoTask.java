/*
 * Fills the Radio39397 screen's track-info fields from the captured item alone, blanking artist,
 * album, year and stream text, then opens dialog 2 and records an analytics event.
 */
package com.mivorio.dev297912.app285378;

final class AssetErrorTrackInfoTask implements Runnable {
    final Radio39397 radio;
    final AudioItem item;

    AssetErrorTrackInfoTask(Radio39397 radio, AudioItem item) {
        super();
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        this.radio.removeDialog(3);
        this.radio.hideRefreshProgress();
        // Here refreshPlaybackState runs before the fields are filled, unlike the metadata path.
        this.radio.refreshPlaybackState();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.hideRefreshProgress();
        // The flag stays true until DismissFlagOkListener or DismissFlagCancelHandler clears it.
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
