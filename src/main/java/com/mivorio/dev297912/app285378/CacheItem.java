package com.mivorio.dev297912.app285378;

/**
 * One entry of the audio cache: the local file, the number set through setInt, the flag that the
 * downloaded file is recorded, and the state. AudioCacheMap writes the fields.
 */
public final class CacheItem {
    String path = "";
    int value;
    boolean cached;
    CacheState state = CacheState.NONE;

    /**
     * The entry of a url the cache does not track.
     */
    static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isCached() {
        return cached;
    }
}
