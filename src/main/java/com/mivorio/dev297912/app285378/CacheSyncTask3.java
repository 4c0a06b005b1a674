/*
 * Reconciles every playlist item's cache entry with the playback service on a worker thread, then
 * refreshes the list on the UI thread if anything changed. doInBackground walks the playlist: it
 * calls setBoolean(key, false) on cached entries, starts preloads, stops entries left playing and
 * marks the current item's playback state. It returns whether any of these calls was made.
 * onPostExecute unboxes that result and calls notifyDataSetChanged only when it is true and the
 * task was not cancelled.
 */
package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cached items' states in line with the playlist and the current playback.
final class CacheSyncTask3 extends AsyncTask {
    /**
     * There is no constructor, so callers must assign this before execute; if it is left null, the
     * first field read throws.
     */
    Radio41218 radio;
    
    /**
     * The result is a Boolean that is true if at least one setBoolean or setItem call was made.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean preloadQueued;
        boolean autoDelete;
        boolean changed;
        // Without a playlist or a cache service, nothing is touched and the result is false.
        if (this.radio.playlist != null && this.radio.audioCacheService != null) {
        	// Both preferences are read once per run, so a change made during the loop only
        	// applies to the next run.
        	autoDelete = Preferences.isCacheEnabled();
        	preloadQueued = Preferences.isPrecacheEnabled();
        	// With a playback service bound, entries are also matched to what it plays; without
        	// one, only the setBoolean pass below runs.
        	if (this.radio.audioService != null) {
        		boolean samePlaylist;
        		if (this.radio.playlist.isSamePlaylist(this.radio.audioService.getPlaylist())) {
        			samePlaylist = true;
        		} else {
        			samePlaylist = false;
        		}
        		AudioItem empty;
        		// The service's current item is used only when the service plays this same
        		// playlist; otherwise AudioItem.empty() is compared instead.
        		if (samePlaylist) {
        			empty = this.radio.audioService.getCurrentItem();
        		} else {
        			empty = AudioItem.empty();
        		}
        		changed = false;
        		// Size is read once before the loop. isCancelled is checked before each item, so a
        		// cancel stops early but keeps the changes already made.
        		for(int index = 0, maxIndex = this.radio.playlist.size(); index < maxIndex; ++index) {
                    if(this.isCancelled()) {
                        break;
                    }
        			AudioItem item = this.radio.playlist.getItem(index);
        			// Null items are skipped and do not affect the result.
        			if(item != null) {
        				String key = item.getUri();
        				boolean sameItem = item.isSameItem(empty);
        				// getItem is only called for entries the cache service reports ready; the
        				// others go straight to the playback-state step.
        				if(this.radio.audioCacheService.isReady(key)) {
        					CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
        					boolean keptAndNotActive;
        					// setBoolean(key, false) applies to a kept entry unless auto delete is
        					// on and the item's file is cached.
        					if(cacheItem.isCached()) {
        						boolean isItemActive;
        						if(autoDelete && this.radio.isCached(key)) {
        							isItemActive = true;
        						} else {
        							isItemActive = false;
        						}
        						if(!isItemActive) {
        							keptAndNotActive = true;
        						} else {
        							keptAndNotActive = false;
        						}
        					} else {
        						keptAndNotActive = false;
        					}
        					if(keptAndNotActive){
            					this.radio.audioCacheService.setBoolean(key, false);
            					changed = true;
        					}
        					CacheState state = cacheItem.getState();
        					// With preload on, a queued cacheable item starts downloading, but
        					// only when it is not a live stream.
        					if(preloadQueued && state == CacheState.QUEUED) {
        						if(item.isDownloadable()) {
        							TrackType source = item.getTrackType();
        							if(!source.isLiveStream()) {
                						String newKey = item.getUri();
                						this.radio.audioCacheService.downloadFile(newKey, false, false);
        							}
        						}
        					} else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
        						// A PLAYING or STREAMING entry is reset to STOPPED when the
        						// service is on another playlist or another item. Because this is
        						// an else-if, a QUEUED entry with preload on never reaches it.
        						if(!samePlaylist || !sameItem) {
                					this.radio.audioCacheService.setItem(key, CacheState.STOPPED);
                					changed = true;
        						}
        					}
        				}
        				// The service's current item is marked STREAMING, PLAYING or PAUSED even
        				// if its cache entry isn't ready. If the service is neither playing nor
        				// paused, the entry is left alone and changed stays as it was.
        				if(samePlaylist && sameItem) {
        					if(this.radio.audioService.isPlaying()) {
        						// isStreaming is only consulted while the service is playing.
        						if(this.radio.audioService.isStreaming()) {
                					this.radio.audioCacheService.setItem(key, CacheState.STREAMING);
        						} else {
        							this.radio.audioCacheService.setItem(key, CacheState.PLAYING);
        						}
        						changed = true;
        					} else if(this.radio.audioService.isPaused()) {
                				this.radio.audioCacheService.setItem(key, CacheState.PAUSED);
                				changed = true;
        					} 
        				} 

        			}
        		}
        	} else {
        		// No playback service means no current item is known, so only the setBoolean pass
        		// runs.
        		changed = false;
        		for(int index = 0, maxIndex = this.radio.playlist.size(); index < maxIndex; ++index) {
                    if(this.isCancelled()) {
                        break;
                    }
        			AudioItem item = this.radio.playlist.getItem(index);
        			if(item != null) {
        				String key = item.getUri();
        				boolean keptAndNotActive;
        				// The && short-circuits, so getItem runs only after isReady passes.
        				if(this.radio.audioCacheService.isReady(key) && this.radio.audioCacheService.getItem(key).isCached()) {
        					boolean isItemActive;
        					if(autoDelete && this.radio.isCached(key)) {
        						isItemActive = true;
        					} else {
        						isItemActive = false;
        					}
        					if(!isItemActive) {
        						keptAndNotActive = true;
        					} else {
        						keptAndNotActive = false;
        					}
        				} else {
        					keptAndNotActive = false;
        				}
        				if(keptAndNotActive){
        					this.radio.audioCacheService.setBoolean(key, false);
        					changed = true;
        				}
        			}
        		}
        	}
        } else {
            if (this.radio.playlist != null) { 
                AudioCacheService service = this.radio.audioCacheService; 
            }
            changed = false;
        }
        // This boxed value becomes the argument that onPostExecute unboxes.
        return new Boolean(changed);
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        BaseAdapter listAdapter;
        // Unboxing relies on doInBackground always returning a Boolean.
        boolean defaultBool = ((Boolean)result).booleanValue();
        // A cancelled task leaves the list as shown, even though the background changes already
        // happened.
        if (!this.isCancelled()) {
            // The adapter is fetched only when something changed, and a missing adapter is
            // skipped.
            if (defaultBool && (listAdapter = (BaseAdapter)this.radio.getListAdapter()) != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Nothing is undone on cancel; cache service changes made before the cancel stay.
     */
    @Override
    protected final void onCancelled() {
    }
}
