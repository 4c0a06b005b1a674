/*
 * Reconciles the cache service's per-track records with the playlist and player state in the
 * background, then has the list adapter redraw if any record changed. The radio field has no
 * constructor and must be assigned before execute(), since both methods dereference it.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * The class {@code CacheUpdateTask}.
 */
final class CacheUpdateTask extends AsyncTask<Object, Object, Object> {

	/** {@inheritDoc} */
    @Override
    protected final Object doInBackground(Object... arg0) {
	    boolean changed = false;
	    if (radio.playlist != null && radio.audioCacheService != null) {
	    	boolean streamCache = Preferences.isCacheEnabled();
	    	boolean purgeAfter = Preferences.isPrecacheEnabled();
	    	if (radio.audioService != null) {
	    	    boolean playlistMatch = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
	    		AudioItem currentPlayingItem;
	    		// When the service plays another playlist, playingItem never decides anything,
	    		// because every use below is combined with playlistMatch. The empty item only
	    		// fills the variable.
	    		if (playlistMatch) {
	    			currentPlayingItem = radio.audioService.getCurrentItem();
	    		} else {
	    			currentPlayingItem = AudioItem.empty();
	    		}
	    		int itemCount = radio.playlist.size();
	    		boolean trackRemoved = false;
	    		// Checking isCancelled() on each pass stops the walk early. Changes already made
	    		// stay in place.
	    		for (int i = 0; i < itemCount && !isCancelled(); ++i) {
	    			AudioItem item = radio.playlist.getItem(i);
	    			if (item != null) {
		    			String trackName = item.getUri();
		    			boolean playingItem = item.isSameItem(currentPlayingItem);
		    			if (radio.audioCacheService.isReady(trackName)) {
		    		        CacheItem cacheItem = radio.audioCacheService.getItem(trackName);
		    				// The cached flag is cleared unless stream caching is on and the track's
		    				// file is on disk.
		    				if (cacheItem.isCached() && (!streamCache || !radio.isCached(trackName))) {
		    					 radio.audioCacheService.setBoolean(trackName, false);
		    					 trackRemoved = true;
		    				}
		    				CacheState currentState = cacheItem.getState();
		    				// Example: with precaching on, a QUEUED track that is downloadable and
		    				// not a live stream gets downloadFile(uri, false, false). Live streams
		    				// stay queued.
		    				if (purgeAfter && currentState == CacheState.QUEUED) {
		    					if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
		    						radio.audioCacheService.downloadFile(item.getUri(), false, false);
		    					}
		    				} else if (currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) {
		    					// A track recorded as PLAYING or STREAMING that is not the
		    					// service's current item of this playlist is reset to STOPPED.
		    					if (!playlistMatch || !playingItem) {
		    						radio.audioCacheService.setItem(trackName, CacheState.STOPPED);
		    						trackRemoved = true;
		    					}
			    			}
		    			}
		    			// This runs even when isReady was false, so the current item is marked
		    			// STREAMING, PLAYING or PAUSED from the live player state. A stopped
		    			// player marks nothing.
		    			if (playlistMatch && playingItem) {
		    				if (radio.audioService.isPlaying()) {
		    					if (radio.audioService.isStreaming()) {
		    						radio.audioCacheService.setItem(trackName, CacheState.STREAMING);
		    						trackRemoved = true;
		    					} else {
		    						radio.audioCacheService.setItem(trackName, CacheState.PLAYING);
		    						trackRemoved = true;
		    					}
		    				} else if (radio.audioService.isPaused()) {
		    					radio.audioCacheService.setItem(trackName, CacheState.PAUSED);
		    					trackRemoved = true;
		    				}
		    			}
	    			}
	    		}
	    		changed = trackRemoved;
	    	} else {
	    		// Without a player, only stale cached flags are cleared and playback states are
	    		// left as they are.
	    		boolean trackRemoved = false;
	    		int itemCount = radio.playlist.size();
	    		for (int i = 0; i < itemCount && !isCancelled(); ++i) {
	    			AudioItem item = radio.playlist.getItem(i);
	    			if (item != null) {
	    				String trackName = item.getUri();
	    				if (radio.audioCacheService.isReady(trackName) && radio.audioCacheService.getItem(trackName).isCached() && (!streamCache || !radio.isCached(trackName))) {
	    					 radio.audioCacheService.setBoolean(trackName, false);
	    					 trackRemoved = true;
	    				}
	    			}
	    		}
	    		changed = trackRemoved;
	    	}
	    }
	    return new Boolean(changed);
    }

	/** {@inheritDoc} */
	@Override
	protected final void onCancelled() {
	}

	/** {@inheritDoc} */
    @Override
    protected final void onPostExecute(Object result) {
	    Boolean modified = (Boolean) result;
	    // Nothing is redrawn after cancellation or when no record changed.
	    if (isCancelled() || !modified.booleanValue()) {
	    	return;
	    }
	    ListAdapter currentAdapter = radio.getListAdapter();
	    if (currentAdapter != null) {
	    	BaseAdapter popupAdapter = (BaseAdapter) currentAdapter;
	    	popupAdapter.notifyDataSetChanged();
	    }
    }

	Radio39311 radio;
}
