/*
 * Scans the playlist in the background and brings each item's entry in the audio cache service in
 * line with the cache preferences, the files on disk and the audio service's playback. It then
 * asks the list to redraw on the UI thread if anything changed. doInBackground returns a Boolean
 * that says whether any entry was changed, and onPostExecute uses it to decide whether to notify
 * the adapter. The radio field must be set before the task is executed, because doInBackground
 * dereferences it at once.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheCheckTask extends AsyncTask
{
  /**
   * The screen whose playlist, cache and audio services, cache preferences and list adapter the
   * task reads.
   */
  Radio39399 radio;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    // Set once any cache entry is changed; it becomes the result that decides whether the list
    // redraws.
    boolean bool1 = false;
    // Without both a playlist and a cache service there is nothing to reconcile, and the result
    // stays false.
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean bool2 = Preferences.isCacheEnabled();
      boolean bool3 = Preferences.isPrecacheEnabled();
      if (this.radio.audioService != null)
      {
        // bool4 is true only when the audio service holds this screen's playlist; otherwise an
        // empty item stands in as the current one, and the state updates below are skipped anyway
        // because they also need bool4.
        boolean bool4 = this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist());
        AudioItem localAudioItem = bool4 ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int i = this.radio.playlist.size();
        // The loop checks isCancelled each time round, so a cancel stops it early; entries already
        // changed stay changed.
        for (int j = 0; (j < i) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem2 = this.radio.playlist.getItem(j);
          if (localAudioItem2 != null)
          {
            String str = localAudioItem2.getUri();
            boolean bool5 = localAudioItem2.isSameItem(localAudioItem);
            // Only entries the cache service reports ready are reconciled here; the current item
            // still gets its play state below either way.
            if (this.radio.audioCacheService.isReady(str))
            {
              // An entry flagged cached loses the flag when caching is off or its file is not
              // found locally; for example, with caching disabled every cached entry is cleared.
              CacheItem localCacheItem = this.radio.audioCacheService.getItem(str);
              // Cached items are set to false unless caching is enabled and their file is on disk.
              if ((localCacheItem.isCached()) && ((!bool2) || (!this.radio.isCachedLocally(str))))
              {
                this.radio.audioCacheService.setBoolean(str, false);
                bool1 = true;
              }
              // The two branches exclude each other: a QUEUED item with precaching on may be
              // downloaded, while a PLAYING or STREAMING item that is not the service's current
              // item of this playlist is stopped, e.g. item 3 still marked PLAYING after the
              // service moved to item 4.
              CacheState localCacheState = localCacheItem.getState();
              if ((bool3) && (localCacheState == CacheState.QUEUED))
              {
                // Items that are not downloadable, and live streams, are never fetched; starting a
                // download does not set the changed flag.
                if (localAudioItem2.isDownloadable())
                {
                  TrackType localAudioSource = localAudioItem2.getTrackType();
                  if (!localAudioSource.isLiveStream())
                    this.radio.audioCacheService.downloadFile(localAudioItem2.getUri(), false, false);
                }
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                this.radio.audioCacheService.setItem(str, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // Only the current item of the service's playlist takes its state from the service:
            // STREAMING or PLAYING while playing, PAUSED while paused, and otherwise left as it
            // is.
            if ((bool4) && (bool5))
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.setItem(str, CacheState.STREAMING);
                  bool1 = true;
                }
                else
                {
                  this.radio.audioCacheService.setItem(str, CacheState.PLAYING);
                  bool1 = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.setItem(str, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else
      {
        // Without an audio service only the cached-flag check runs, so no play state is touched.
        int k = this.radio.playlist.size();
        for (int m = 0; (m < k) && (!isCancelled()); m++)
        {
          AudioItem localAudioItem1 = this.radio.playlist.getItem(m);
          if (localAudioItem1 != null)
          {
            String str = localAudioItem1.getUri();
            if ((this.radio.audioCacheService.isReady(str)) && (this.radio.audioCacheService.getItem(str).isCached()) && ((!bool2) || (!this.radio.isCachedLocally(str))))
            {
              this.radio.audioCacheService.setBoolean(str, false);
              bool1 = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.radio.playlist != null)
      {
        AudioCacheService localAudioCacheService1 = this.radio.audioCacheService;
      }
    }
    // Boxed so that onPostExecute can unbox it as the changed flag.
    return new Boolean(bool1);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // A cancelled run, or one that changed nothing, leaves the list alone.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
