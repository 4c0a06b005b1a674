/*
 * Fills the activity's track-info fields from a stream metadata result and opens dialog 2 to show
 * them. onStreamMetadata first clears dialog 3 and the refresh progress, then builds the title and
 * a multi-line status block from the metadata. It blanks the artist, album and year, and sets
 * showingTrackInfo and refreshes the playback controls before showing the dialog. Null or empty
 * metadata falls back to the item's own title with no status block.
 */
package com.mivorio.dev297912.app285378;

/**
 * Shows the track information together with the stream metadata
 */
final class TrackInfoWithMetadataCallback implements StreamMetadataListener {
    /**
     * Activity reference
     */
    final Radio39315 activity;

    /**
     * Item whose info should be retrieved
     */
    final AudioItem item;

    /**
     * Create new task
     *
     * @param activity Activity reference
     * @param item Item whose metadata is to be retrieved
     */
    TrackInfoWithMetadataCallback(Radio39315 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onStreamMetadata(StreamMetadata metadata) {
        activity.removeDialog(3);
        activity.hideRefreshProgress();
        // Null and the shared empty instance, compared by reference, both count as no metadata.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The song title is added after a blank line only when it is non-empty; for example,
            // item title "Station" and song "Song" give "Station", two line separators, then
            // "Song".
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            // Any non-zero stream status counts as online.
            String status = activity.getString(metadata.getStreamStatus() != 0 ? R.string.metadata_status_online
                    : R.string.metadata_status_offline);
                		// Builds five lines joined by the platform line separator: status, current
                		// and unique listeners, peak, max and bitrate, with the counts boxed for
                		// the format strings.
                		activity.trackInfoShoutcast = status
                		        + lineSeparator
                		        + activity.getString(R.string.metadata_current_listeners,
                		                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())) + lineSeparator
                		        + activity.getString(R.string.metadata_peak_listeners,
                		                Integer.valueOf(metadata.getPeakListeners())) + lineSeparator
                		        + activity.getString(R.string.metadata_max_listeners,
                		                Integer.valueOf(metadata.getMaxListeners())) + lineSeparator
                		                + activity.getString(R.string.metadata_bitrate,
                		                        Integer.valueOf(metadata.getBitrate()));
        } else {
            activity.trackInfoTitle = item.getTitle();
                		activity.trackInfoShoutcast = "";
        }
        // These are blanked so that values left by an earlier track-info display are not shown
        // with this stream.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.hideRefreshProgress();
        activity.showingTrackInfo = true;
        activity.updatePlaybackUi();
        activity.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");

    }
}
