package com.mivorio.dev297912.app285378;

/**
 * Task that shows the track information
 */
final class PlayerShowTrackInfoCallback implements TrackInfoListener {
    /**
     * Activity reference
     */
    final Radio39315 activity;

    /**
     * Item whose info was retrieved
     */
    final AudioItem item;

    /**
     * Create new task
     *
     * @param activity Activity reference
     * @param item Item for which track info was retrieved
     */
    PlayerShowTrackInfoCallback(Radio39315 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackMetadata) {
        // Dialog 3 and the refresh progress are cleared before any field is filled, so both are
        // gone before dialog 2 opens.
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with blank artist, album and year rather than
        // failing.
        if (trackMetadata != null) {
            activity.trackInfoArtist = trackMetadata.getArtist();
            activity.trackInfoAlbum = trackMetadata.getAlbum();
            activity.trackInfoYear = trackMetadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.hideRefreshProgress();
        // Stays true until a reset listener clears it on cancel or button click.
        activity.showingTrackInfo = true;
        activity.updatePlaybackUi();
        activity.showDialog(2);
        
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
