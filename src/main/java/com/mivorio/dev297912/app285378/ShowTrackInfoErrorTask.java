package com.mivorio.dev297912.app285378;

/**
 * If unable to retrieve metadata info, shows the item's own data
 * 
 *
 */
final class ShowTrackInfoErrorTask implements Runnable {
    /**
     * Activity reference
     */
    final Radio39314 activity;

    /**
     * Audio item whose track info should be retrieved
     */
    final AudioItem item;

    /**
     * Create new task
     * 
     * @param activity Activity reference
     * @param item Audio item whose track info should be retrieved
     */
    ShowTrackInfoErrorTask(Radio39314 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the dialog from the item alone. Every metadata field is blank.
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // Unlike the metadata callback, the controls are refreshed before the fields are filled
        // rather than just before showing.
        activity.updateNowPlaying();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.hideRefreshProgress();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        
        // The label keeps this fallback apart from the metadata path in analytics.
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
