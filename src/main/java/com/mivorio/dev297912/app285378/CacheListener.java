/*
 * Callback that receives a path and its new CacheState when a cache entry changes.
 */
package com.mivorio.dev297912.app285378;

public interface CacheListener {
    void onCacheChanged(String path, CacheState state);
}
