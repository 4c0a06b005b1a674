package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronize cache state (e.g. clear cache items that are not needed anymore).
 */
final class CacheSyncTask22 extends AsyncTask
{
	/**
	 * Must be set before execute(), because doInBackground dereferences it without a null check.
	 */
	Radio41286 radio;

	@Override
	protected Object doInBackground(Object[] arg0)
	{
		boolean syncChanged = false;

		// Without a playlist or cache service there is nothing to sync, and the result is false.
		if ( radio.playlist != null && radio.audioCacheService != null )
		{
			boolean cacheEnabled = Preferences.isCacheEnabled();
			boolean saveOnPlay = Preferences.isPrecacheEnabled();

			if ( radio.audioService != null )
			{
				Playlist playlist = radio.audioService.getPlaylist();
				boolean samePlaylist = radio.playlist.isSamePlaylist(playlist);
				// When another playlist is active, no item of this list counts as current.
				AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

				// The size is read once, and cancellation is checked before each item so a
				// cancelled sync stops early.
				for ( int i = 0, j = radio.playlist.size(); i < j && !isCancelled(); i++ )
				{
					AudioItem audioItem = radio.playlist.getItem(i);
					if ( audioItem != null )
					{
						String audioKey = audioItem.getUri();
						boolean isSame = audioItem.isSameItem(currentItem);

						if ( radio.audioCacheService.isReady(audioKey) )
						{
							CacheItem cacheItem = radio.audioCacheService.getItem(audioKey);
							if ( cacheItem.isCached() )
							{
								// The cached flag is cleared when caching is disabled, or when the
								// cached file is gone.
								if ( !cacheEnabled || !radio.isCached(audioKey) )
								{
									radio.audioCacheService.setBoolean(audioKey, false);
									syncChanged = true;
								}
							}

							CacheState state = cacheItem.getState();

							// With save-on-play, only queued items that can be downloaded and are
							// not live streams are requested again.
							if ( saveOnPlay && state == CacheState.QUEUED )
							{
								if ( audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream() )
								{
									radio.audioCacheService.downloadFile(audioItem.getUri(), false, false);
								}
							}
							else if ( state == CacheState.PLAYING ||
								state == CacheState.STREAMING )
							{
								// Cache item state is playing/streaming but this playlist is not the active one
								// or this is not the current item. Set state to stopped.
								if ( !samePlaylist || !isSame )
								{
									radio.audioCacheService.setItem(audioKey, CacheState.STOPPED);
									syncChanged = true;
								}
							}
						}

						// This runs even when the cache entry is not ready, so the current item's
						// state is still updated.
						if ( samePlaylist && isSame )
						{
							// This is the current item - update its state:
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.audioCacheService.setItem(audioKey, CacheState.STREAMING);
									syncChanged = true;
								}
								else
								{
									radio.audioCacheService.setItem(audioKey, CacheState.PLAYING);
									syncChanged = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.audioCacheService.setItem(audioKey, CacheState.PAUSED);
								syncChanged = true;
							}
						}
					}
				}
			}
			else
			{
				// No audio service bound - only clear cached flags.
				for ( int i = 0, j = radio.playlist.size(); i < j && !isCancelled(); i++ )
				{
					AudioItem audioItem = radio.playlist.getItem(i);
					if ( audioItem != null )
					{
						String audioKey = audioItem.getUri();

						if ( radio.audioCacheService.isReady(audioKey) )
						{
							if ( radio.audioCacheService.getItem(audioKey).isCached() )
							{
								if ( !cacheEnabled || !radio.isCached(audioKey) )
								{
									radio.audioCacheService.setBoolean(audioKey, false);
									syncChanged = true;
								}
							}
						}
					}
				}
			}
		}

		// Tells onPostExecute whether the list needs a refresh.
		return new Boolean(syncChanged);
	}

	@Override
	protected void onCancelled()
	{
	}

	@Override
	protected void onPostExecute(Object result)
	{
		Boolean syncChanged = (Boolean)result;
		// Refreshes only on a real change, and never after cancellation.
		if ( !isCancelled() && syncChanged )
		{
			BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
			if ( adapter != null )
			{
				adapter.notifyDataSetChanged();
			}
		}
	}
}
