/*
 * Runs on a background thread to match each playlist item's cache entry to the cache setting and
 * the player service, then refreshes the list on the UI thread if anything changed. With no player
 * service it only clears stale cached flags. With one it also starts precache downloads, stops
 * playing or streaming marks on items other than the service's current one, and marks the current
 * item paused, streaming or playing. Cancellation stops the loop between items and skips the
 * refresh.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {
    /**
     * This field is set by the creator before execute; doInBackground dereferences it at once.
     */
    Radio39394 radio;

    // Brings the cache states of the playlist items in line with the player; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed;
        // With no playlist or cache service there is nothing to reconcile, so the result is false.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            changed = false;
        } else {
            boolean cacheEnabled = Preferences.isCacheEnabled();
            boolean precacheEnabled = Preferences.isPrecacheEnabled();
            if (this.radio.audioService == null) {
                int count = this.radio.playlist.size();
                int i = 0;
                changed = false;
                // Cancellation is checked before each item, so a cancelled task finishes the item
                // in progress and stops there.
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) {
                    } else {
                        String key = item.getUri();
                        // Items without a ready cache entry are skipped, so getItem is only called
                        // after isReady returns true.
                        if (this.radio.audioCacheService.isReady(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // A cached flag is kept only while caching is enabled and the track's
                            // file is on disk; otherwise it is cleared.
                            if (!cacheItem.isCached() || (cacheEnabled) && (this.radio.isFileCached(key))) {
                            } else {
                                this.radio.audioCacheService.setBoolean(key, false);
                                changed = true;
                            }
                        }
                    }

                    ++i;
                }
            } else {
                // When the screen's playlist differs from the service's, the isServicePlaylist
                // checks below stop every playing or streaming mark and skip the current-item
                // block, whatever isCurrent is.
                boolean isServicePlaylist = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
                AudioItem currentItem = isServicePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                int i = 0;
                changed = false;
                while (i < count && !this.isCancelled()) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item == null) {
                    } else {
                        String key = item.getUri();
                        boolean isCurrent = item.isSameItem(currentItem);
                        if (this.radio.audioCacheService.isReady(key)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                            // This is the same cached-flag rule as in the branch without a
                            // service.
                            if (cacheItem.isCached() && !((cacheEnabled) && (this.radio.isFileCached(key)))) {
                                this.radio.audioCacheService.setBoolean(key, false);
                                changed = true;
                            }

                            CacheState state = cacheItem.getState();
                            // Starting a precache download does not set changed, so it alone never
                            // refreshes the list.
                            if (precacheEnabled && state == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!isServicePlaylist || !isCurrent)) {
                                this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // The current item's state is rewritten from the service on every run and
                        // changed is set each time, even if the state was already the same. The
                        // exception is a service that is neither playing nor paused, where the
                        // entry is left as it is.
                        if (isServicePlaylist && (isCurrent)) {
                            if (!this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isPaused()) {
                                    this.radio.audioCacheService.setItem(key, CacheState.PAUSED);
                                    changed = true;
                                }
                            } else if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.setItem(key, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.audioCacheService.setItem(key, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                    }

                    ++i;
                }
            }
        }

        // The result is never null, so the unboxing in onPostExecute is sound.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean)result;
        if (!this.isCancelled() && changed.booleanValue()) {
            // notifyDataSetChanged redraws the rows with the updated cache states; if there is no
            // adapter, nothing happens.
            BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
