package com.mivorio.dev297912.app285378;

/**
 * State of one audio cache entry. The download states come from AudioCacheService and
 * FileDownloader, the playback states from the screens' cache sync tasks. The name travels in the
 * STATUS_CHANGE broadcast.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    STOPPED,
    STREAMING,
    PLAYING,
    PAUSED
}
