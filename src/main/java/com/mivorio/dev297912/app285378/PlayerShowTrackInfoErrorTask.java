package com.mivorio.dev297912.app285378;

/**
 * If unable to retrieve metadata info, shows the item's own data
 * 
 *
 */
final class PlayerShowTrackInfoErrorTask implements Runnable {
    /**
     * Activity reference
     */
    final Radio39315 activity;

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
    PlayerShowTrackInfoErrorTask(Radio39315 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the dialog from the item alone. All metadata fields are blank.
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // The controls are refreshed before the fields are filled, unlike the metadata callback,
        // which refreshes them just before showing.
        activity.updatePlaybackUi();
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
