package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings the cache service's per-file entries in line with the playlist and
 * the audio service's playback state. The activity field must be set before execute(), because
 * doInBackground reads it without a null check.
 */
final class CacheSyncTaskAlt extends AsyncTask
{
    // References to the Activity
    Radio41222 activity;
    
    @Override
    protected final void onCancelled()
    {
        // Nothing to do here - the loops in doInBackground() stop once the task is cancelled
    }

    /**
     * Brings the cache entries of the playlist's tracks in line with the current playback
     * state. Returns whether the list needs to be refreshed.
     */
    @Override
    protected final Object doInBackground(Object[] parameters)
    {
        // This is set only when a cache entry is changed. That way onPostExecute redraws the list
        // only when something actually changed.
        boolean requestUpdate = false;
        
        // If either is missing, nothing is reconciled: the task returns false and the list is not
        // refreshed.
        if ((activity.playlist != null) && (activity.audioCacheService != null))
        {
            // Preferences
            boolean alwaysKeepCache = Preferences.isCacheEnabled();
            boolean autoDownload = Preferences.isPrecacheEnabled();
            
            String filename;
            AudioItem item;
            boolean currentTrack;
            CacheState status;

            // Without the audio service, no track can be current. The else branch therefore only
            // clears cached flags.
            if (activity.audioService != null)
            {
                // Check if the active playlist is the current playlist
                boolean activePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (activePlaylist)
                {
                    // Current playlist is active - get current track
                    currentItem = activity.audioService.getCurrentItem();
                }
                else
                {
                    // A different playlist is active, so no track of this one is current
                    currentItem = AudioItem.empty();
                }

                // Find out how many tracks are in the current playlist
                int nItems = activity.playlist.size();

                // isCancelled() is checked before every item, so a cancel stops the walk part way
                // through. Entries changed before that point stay changed.
                int i = 0;
                
                // Check the cache entries of the playlist's tracks
                while ((i < nItems) && (isCancelled() == false))
                {
                    // Get the item
                    item = activity.playlist.getItem(i);
                    // Null entries are skipped, but the index still advances, so i keeps matching
                    // the playlist position.
                    if (item != null)
                    {
                        // Get the filename of the item
                        filename = item.getUri();
                        
                        // Check if the current item
                        currentTrack = item.isSameItem(currentItem);
    
                        // Check to see if the current entry in the audio item array is in the cache
                        if (activity.audioCacheService.isReady(filename))
                        {
                            // The item is found in the cache list
                            CacheItem cacheItem = activity.audioCacheService.getItem(filename);
                            
                            // A cached flag is kept only when the keep-cache preference is on and
                            // the file still exists. The && means isCachedFileAvailable is only asked when
                            // keep-cache is on, so with keep-cache off every cached flag is
                            // cleared on each run.
                            if (cacheItem.isCached())
                            {
                                // Only keep the entry if cache files are kept and the file is still there
                                if (!(alwaysKeepCache && activity.isCachedFileAvailable(filename)))
                                {
                                	activity.audioCacheService.setBoolean(filename, false);
                                    requestUpdate = true;
                                }
                            }
                            
                            // Check if the entry in the cache is a queued or playing track
                            status = cacheItem.getState();
                            
                            // The state was read before any setItem call in this pass.
                            // Auto-download applies only to QUEUED entries.
                            if ((autoDownload) && (status == CacheState.QUEUED))
                            {
                                // Item is a queued track - start its download unless it is a live stream
                                if ((item.isDownloadable()) && (item.getTrackType().isLiveStream() == false))
                                {
                                	activity.audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                            }
                            else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
                            {
                                // Playing or streaming markers on any track other than the active
                                // playlist's current one are reset to STOPPED. The current track's
                                // marker is set again just below.
                                if ((activePlaylist == false) || (currentTrack == false))
                                {
                                    // Entry is marked as playing, but the track is not the current one
                                	activity.audioCacheService.setItem(filename, CacheState.STOPPED);
                                    requestUpdate = true;
                                }
                            }
                        }
                        
                        // This runs whether or not isReady(filename) was true above.
                        if (activePlaylist)
                        {
                            // Update the state of the current track of the active playlist
                            if (currentTrack)
                            {
                                // Playing is checked before paused. If the service is neither, the
                                // entry keeps whatever state the block above left it in.
                                if (activity.audioService.isPlaying())
                                {
                                    if (activity.audioService.isStreaming())
                                    {
                                        // Item marked as streaming
                                    	activity.audioCacheService.setItem(filename, CacheState.STREAMING);
                                        requestUpdate = true;
                                    }
                                    else
                                    {
                                        // Item marked as playing
                                    	activity.audioCacheService.setItem(filename, CacheState.PLAYING);
                                        requestUpdate = true;
                                    }
                                }
                                else if (activity.audioService.isPaused())
                                {
                                    // Item marked as paused
                                	activity.audioCacheService.setItem(filename, CacheState.PAUSED);
                                    requestUpdate = true;
                                }
                            }
                        }
                    }
                    
                    // Increment the counter for the next item in the playlist
                    ++i;
                }
            }
            else
            {
                // Find out how many tracks are in the current playlist
                int nItems = activity.playlist.size();

                // Same index walk as above; null entries are skipped but still counted.
                int i = 0;

                // Without the audio service only the cached flags are checked
                while ((i < nItems) && (isCancelled() == false))
                {
                    item = activity.playlist.getItem(i);
                    if (item != null)
                    {
                        filename = item.getUri();
                        // Same clearing rule as the branch above. The && chain calls getItem only
                        // for ready entries, and isCachedFileAvailable only when keep-cache is on.
                        if (activity.audioCacheService.isReady(filename)
                                && activity.audioCacheService.getItem(filename).isCached()
                                && !(alwaysKeepCache && activity.isCachedFileAvailable(filename)))
                        {
                            activity.audioCacheService.setBoolean(filename, false);
                            requestUpdate = true;
                        }
                    }

                    ++i;
                }
            }
        }
        else
        {
            // Either the activity's playlist or its cache service is null
            if (activity.playlist != null)
            {
                AudioCacheService s = activity.audioCacheService;
            }
        }

		// The result is boxed because the task is a raw AsyncTask. onPostExecute casts it back to
		// Boolean.
		return new Boolean(requestUpdate);
    }

    /**
     * Runs on the UI thread. It is skipped after cancellation, so a cancelled sync never refreshes
     * the list.
     */
    @Override
    protected final void onPostExecute(Object result)
    {
        // Check if the task wasn't cancelled
        if (isCancelled() == false)
        {
            // This cast holds because doInBackground always returns a Boolean.
            Boolean b = (Boolean) result;
            if (b)
            {
                // Check to see if the list view exists
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // The list adapter may not be set yet.
                if (adapter != null)
                {
                    // Cache states changed - refresh the list
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
