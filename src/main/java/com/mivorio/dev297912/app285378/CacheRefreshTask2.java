/*
 * Walks the activity's playlist on a background thread and brings each item's entry in the audio
 * cache service in line with the cache settings and with what the playback service is doing. Any
 * needed list redraw then happens on the UI thread. doInBackground returns a Boolean change flag
 * that onPostExecute reads to decide whether to redraw. The activity field must be set before the
 * task runs, because every step goes through it.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Async task that refreshes the cache states of the playlist items
 * 
 *
 */
final class CacheRefreshTask2 extends AsyncTask {

    /**
     * Outer program reference
     */
    Radio39314 activity;
    
    @Override
    protected final void onCancelled() {
        // Do nothing
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // With no playlist or no cache service there is nothing to reconcile, so the task reports
        // no change and the list is not redrawn.
        if (activity.playlist == null || activity.audioCacheService == null) {
            return new Boolean(false);
        }
        // Both settings are read once per run: deleteCache decides whether a cached item may be
        // kept, and retryFailed decides whether QUEUED items are requested again.
        boolean deleteCache = Preferences.isCacheEnabled();
        boolean retryFailed = Preferences.isPrecacheEnabled();
        
        boolean changed = false;
        int playlistSize;
        // Without a playback service only the cached flag is reconciled, and no item state is
        // changed.
        if (activity.audioService == null) {
            playlistSize = activity.playlist.size();
            // Checking isCancelled on each pass lets a cancelled run stop early, and items changed
            // before that stay changed.
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    if (activity.audioCacheService.isReady(path)
                            && activity.audioCacheService.getItem(path).isCached()) {
                        // A cached item keeps its flag only when deleteCache is true and the
                        // activity reports the track as cached; with deleteCache false, every
                        // ready cached item gets setBoolean(path, false).
                        boolean keepForPlaylist = deleteCache && activity.isTrackCached(path);
                        if (!keepForPlaylist) {
                            activity.audioCacheService.setBoolean(path, false);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Current-item handling applies only when the service plays this same playlist;
            // otherwise currentlyPlayed is the empty item, and the check further down also
            // requires the same playlist.
            boolean playbackIsSameAsPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
            AudioItem currentlyPlayed = playbackIsSameAsPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
            playlistSize = activity.playlist.size();
            for (int i = 0; i < playlistSize && !isCancelled(); i++) {
                AudioItem item = activity.playlist.getItem(i);
                if (item != null) {
                    String path = item.getUri();
                    boolean isCurrentItem = item.isSameItem(currentlyPlayed);
                    if (activity.audioCacheService.isReady(path)) {
                        CacheItem selectedItem = activity.audioCacheService.getItem(path);
                        if (selectedItem.isCached()) {
                            boolean keepForPlaylist = deleteCache && activity.isTrackCached(path);
                            if (!keepForPlaylist) {
                                activity.audioCacheService.setBoolean(path, false);
                                changed = true;
                            }
                        }
                        CacheState cacheState = selectedItem.getState();
                        // When retryFailed is false, a QUEUED item falls to the next branch, which
                        // matches only PLAYING or STREAMING, so it is left alone.
                        if (retryFailed && cacheState == CacheState.QUEUED) {
                            if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
                                activity.audioCacheService.downloadFile(item.getUri(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING)
                                && (!playbackIsSameAsPlaylist || !isCurrentItem)) {
                            // A PLAYING or STREAMING state on any item that is not the current one
                            // of this playlist is reset to STOPPED.
                            activity.audioCacheService.setItem(path, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Streaming takes precedence over playing; when the service is neither playing
                    // nor paused, the state is left as is. This runs even if the cache service was
                    // not ready for the path.
                    if (playbackIsSameAsPlaylist && isCurrentItem) {
                        if (activity.audioService.isPlaying()) {
                            if (activity.audioService.isStreaming()) {
                                activity.audioCacheService.setItem(path, CacheState.STREAMING);
                                changed = true;
                            } else {
                                activity.audioCacheService.setItem(path, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (activity.audioService.isPaused()) {
                            activity.audioCacheService.setItem(path, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Nothing is redrawn when the run was cancelled or changed nothing.
        if (isCancelled() || !changed.booleanValue()) {
            return;
        }
        // The adapter is cast to BaseAdapter only to call notifyDataSetChanged, and a null adapter
        // is skipped.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
