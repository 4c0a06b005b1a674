/*
 * Background task that walks Radio39315's playlist and brings each item's AudioCacheService entry
 * in line with the preferences and with the AudioService's playback. doInBackground returns
 * whether any entry changed. onPostExecute then runs on the UI thread and asks the list adapter to
 * redraw. With an audio service present, the task also starts downloads for queued items and
 * resets stale playing or streaming entries. It also marks the current item's state. The radio
 * field must be set before execute.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask
{
   /**
    * Assigned by the caller after construction and read on the background thread.
    */
   Radio39315 radio;

   // Updates the cache states of the playlist entries to match playback.
   @Override
   protected final Object doInBackground(Object... paramVarArgs)
   {
      boolean needsRefresh = false;

      // With no playlist or no cache service the task changes nothing and returns false.
      if (this.radio.playlist != null && this.radio.audioCacheService != null)
      {
         boolean keepOnlyRequested = Preferences.isCacheEnabled();
         boolean preCacheAll = Preferences.isPrecacheEnabled();
         if (this.radio.audioService != null)
         {
            // Current-item handling counts only when the service holds this same playlist;
            // otherwise AudioItem.empty() is used as the current item.
            boolean isLoadedPlaylister = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
            AudioItem current = isLoadedPlaylister ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            // isCancelled is checked on each pass, so a cancel stops the walk between items.
            for (int i = 0; ((i < count) && (!isCancelled())); i++) {
               AudioItem paramList = this.radio.playlist.getItem(i);
               if (paramList != null)
               {
                  String key = paramList.getUri();
                  boolean isCurrent = paramList.isSameItem(current);
                  // Entries the cache service is not ready for skip the flag and state rules, but
                  // the current-item block below still writes them.
                  if (this.radio.audioCacheService.isReady(key))
                  {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     // A flagged entry loses its flag unless keep-only-requested is on and
                     // the key's file is cached.
                     if ((cacheItem.isCached()) && ((!keepOnlyRequested) || (!this.radio.isCached(key))))
                     {
                        this.radio.audioCacheService.setBoolean(key, false);
                        needsRefresh = true;
                     }
                     CacheState cacheState = cacheItem.getState();
                     // With pre-cache-all on, a queued item starts downloading only if it is
                     // downloadable and it is not a live stream.
                     if ((preCacheAll) && (cacheState == CacheState.QUEUED))
                     {
                        if ((paramList.isDownloadable()) && (!paramList.getTrackType().isLiveStream()))
                        {
                           this.radio.audioCacheService.downloadFile(paramList.getUri(), false, false);
                        }
                     }
                     else if ((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
                     {
                        // A playing or streaming entry that is not the current item of the shared
                        // playlist goes back to STOPPED, e.g. the previous track after a skip.
                        if ((!isLoadedPlaylister) || (!isCurrent))
                        {
                           this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                           needsRefresh = true;
                        }
                     }
                  }

                  // This runs regardless of isReady. While the service plays or pauses, every pass
                  // rewrites the current item's state and sets needsRefresh, so an active player
                  // always triggers a redraw.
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
            // Without a playback service only the cached-flag rule applies.
            int count = this.radio.playlist.size();
            for (int i = 0; ((i < count) && (!isCancelled())); i++) {
               AudioItem paramList = this.radio.playlist.getItem(i);
               if (paramList != null)
               {
                  String key = paramList.getUri();
                  if (this.radio.audioCacheService.isReady(key))
                  {
                     CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
                     if ((cacheItem.isCached()) && ((!keepOnlyRequested) || (!this.radio.isCached(key))))
                     {
                        this.radio.audioCacheService.setBoolean(key, false);
                        needsRefresh = true;
                     }
                  }
               }
            }
         }
      }

      // Boxed for onPostExecute, which unboxes it as the redraw decision.
      return new Boolean(needsRefresh);
   }

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object paramAnonymousObject)
   {
      // A cancelled task or an unchanged list skips the redraw.
      if ((!isCancelled()) && (((Boolean)paramAnonymousObject).booleanValue()))
      {
         BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
         if (localBaseAdapter != null)
            localBaseAdapter.notifyDataSetChanged();
      }
   }
}
