/*
 * Contract for a cache of audio items keyed by path: lookups for item, state, title, artist and
 * path, setters for state, title and flags, and a listener hook for change notifications.
 */
package com.mivorio.dev297912.app285378;

public interface AudioCache {
    CacheItem getItem(String path);

    void addListener(CacheListener listener);

    void setInt(String path, int title);
    void setItem(String path, int title, CacheState state);

    void setItem(String path, CacheState state);

    void setString(String path, String title);

    boolean exists(String path);

    boolean isReady(String path);

    String getTitle(String path);

    String getPath(String path);

    String getArtist(String path);

    void setBoolean(String path, boolean boxed);

    CacheState getState(String path);

	String getName();

}
