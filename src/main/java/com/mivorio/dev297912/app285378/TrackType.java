package com.mivorio.dev297912.app285378;

/**
 * Kind of a playlist entry. The `_track_types` string arrays spell these constants exactly.
 * An ASSET_FILE is opened from the assets as audio folder + "/" + file. A REMOTE_PLAYLIST entry is
 * the URL of an XML list that PlaylistBuilder expands into REMOTE_FILE items.
 */
public enum TrackType {
    ASSET_FILE, LIVE_STREAM, REMOTE_FILE, REMOTE_PLAYLIST;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
