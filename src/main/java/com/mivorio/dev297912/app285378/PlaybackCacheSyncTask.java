/*
 * Background task that reconciles Radio39316's playlist entries in AudioCacheService with the
 * cache preferences and the AudioService's playback. doInBackground records in needsRefresh
 * whether any entry's flag or state was written. onPostExecute then redraws the list adapter on
 * the UI thread. With a service present, queued items may start downloading. Playing or streaming
 * entries that are no longer current are stopped, and the current item is marked streaming,
 * playing or paused. The radio field must be assigned before execute.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheSyncTask extends AsyncTask
{
   /**
    * Assigned by the caller after construction and read on the background thread.
    */
   Radio39316 radio;

   // Updates the cache states of the playlist entries to match playback.
   @Override
   protected final Object doInBackground(Object... paramVarArgs)
   {
      boolean needsRefresh = false;

      // Missing playlist or cache service: no work, result false.
      if (this.radio.playlist != null && this.radio.audioCacheService != null)
      {
         boolean keepOnlyRequested = Preferences.isCacheEnabled();
         boolean preCacheAll = Preferences.isPrecacheEnabled();
         if (this.radio.audioService != null)
         {
            // The current item is taken from the service only when the service holds this same
            // playlist; otherwise AudioItem.empty() is used.
            boolean isLoadedPlaylister = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem current = isLoadedPlaylister ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            // Cancellation is checked before each item, so the walk stops between items once
            // cancelled.
            for (int i = 0; ((i < count) && (!isCancelled())); i++) {
               AudioItem paramList = this.radio.playlist.getItem(i);
               if (paramList != null)
               {
                  String key = paramList.getUri();
                  boolean isCurrent = paramList.isSameItem(current);
                  if (this.radio.audioCacheService.isReady(key))
                  {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     // The flag is cleared unless keep-only-requested is on and the key's file is
                     // downloaded.
                     if ((cacheItem.isCached()) && ((!keepOnlyRequested) || (!this.radio.isDownloaded(key))))
                     {
                        this.radio.audioCacheService.setBoolean(key, false);
                        needsRefresh = true;
                     }
                     CacheState cacheState = cacheItem.getState();
                     // With pre-cache-all on, a queued item starts downloading only if it is
                     // downloadable and not a live stream.
                     if ((preCacheAll) && (cacheState == CacheState.QUEUED))
                     {
                        if ((paramList.isDownloadable()) && (!paramList.getTrackType().isLiveStream()))
                        {
                           this.radio.audioCacheService.downloadFile(paramList.getUri(), false, false);
                        }
                     }
                     else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                     {
                        // A stale playing or streaming entry is reset to STOPPED, e.g. the
                        // previous track once playback has moved on.
                        if ((!isLoadedPlaylister) || (!isCurrent))
                        {
                           this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                           needsRefresh = true;
                        }
                     }
                  }

                  // This does not depend on isReady. While playing or paused, each run writes the
                  // current item's state and marks the list for redraw; a stopped service leaves
                  // the entry untouched.
                  if ((isLoadedPlaylister) && (isCurrent))
                  {
                     if (this.radio.audioService.isPlaying())
                     {
                        if (this.radio.audioService.isStreaming())
                        {
                           this.radio.audioCacheService.setItem(key, CacheState.STREAMING);
                           needsRefresh = true;
                        }
                        else
                        {
                           this.radio.audioCacheService.setItem(key, CacheState.PLAYING);
                           needsRefresh = true;
                        }
                     }
                     else if (this.radio.audioService.isPaused())
                     {
                        this.radio.audioCacheService.setItem(key, CacheState.PAUSED);
                        needsRefresh = true;
                     }
                  }
               }
            }
         }
         else
         {
            // With no playback service only the cached-flag rule runs.
            int count = this.radio.playlist.size();
            for (int i = 0; ((i < count) && (!isCancelled())); i++) {
               AudioItem paramList = this.radio.playlist.getItem(i);
               if (paramList != null)
               {
                  String key = paramList.getUri();
                  if (this.radio.audioCacheService.isReady(key))
                  {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     if ((cacheItem.isCached()) && ((!keepOnlyRequested) || (!this.radio.isDownloaded(key))))
                     {
                        this.radio.audioCacheService.setBoolean(key, false);
                        needsRefresh = true;
                     }
                  }
               }
            }
         }
      }

      // Boxed result that onPostExecute unboxes to decide on a redraw.
      return new Boolean(needsRefresh);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object paramObject)
   {
      // Unboxing assumes doInBackground's non-null Boolean; a cancelled run or no change skips the
      // redraw.
      if (!isCancelled() && (Boolean) paramObject)
      {
         BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
   }
}
