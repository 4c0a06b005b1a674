package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that matches the cache service's per-item state to the shown playlist and the
 * playback service. The radio field must be set before the task runs.
 */
final class CacheStateRefreshTask extends AsyncTask {
	Radio39313 radio;

	@Override
	protected final Object doInBackground(Object[] objects) {
		// Set on every cache write, so the list is redrawn only after a real change.
		boolean changed = false;

		// If either is missing there is nothing to match, and the task reports no change.
		if (radio.playlist == null || radio.audioCacheService == null) {
			// nothing to do
			return Boolean.valueOf(changed);
		}

		// Read once per run, so a preference change takes effect on the next run.
		final boolean storeFiles = Preferences.isCacheEnabled();
		final boolean precacheFiles = Preferences.isPrecacheEnabled();

		if (radio.audioService != null) {
			// figure out whether the shown playlist is the currently playing one
			final boolean match = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
			final AudioItem playingItem = match ? radio.audioService.getCurrentItem() : AudioItem.empty();

			for (int i = 0, n = radio.playlist.size(); i < n; i++) {
				// Checked per item so cancelling stops the pass early; writes already made are
				// kept.
				if (isCancelled()) {
					// break loop if cancelled
					break;
				}

				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				final String key = item.getUri();
				final boolean playing = item.isSameItem(playingItem);

				if (radio.audioCacheService.isReady(key)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(key);
					// A cached entry is flagged false unless storing files is on and the item's
					// file is on disk.
					if (cacheItem.isCached() && (!storeFiles || !radio.isFileCached(key))) {
						radio.audioCacheService.setBoolean(key, false);
						changed = true;
					}

					final CacheState state = cacheItem.getState();
					// Only cacheable remote items start downloading, and starting one does not
					// count as a change.
					if (precacheFiles && state == CacheState.QUEUED) {
						// item queued for caching; start the download now
						if (item.isDownloadable() && !item.getTrackType().isLiveStream()) {
							radio.audioCacheService.downloadFile(item.getUri(), false, false);
						}
					} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
						// An item from another playlist, or one that is not the current item,
						// loses a stale playing or streaming state.
						if (!match || !playing) {
							// the item isn't playing but the cache service thinks it should be
							radio.audioCacheService.setItem(key, CacheState.STOPPED);
							changed = true;
						}
					}
				}

				// This runs after the reset above, so the current item ends with the service's
				// live state. When the service is neither playing nor paused, the state is left as
				// it is.
				if (match && playing) {
					// item is the one being played; update state based on service state
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.setItem(key, CacheState.STREAMING);
							changed = true;
						} else {
							radio.audioCacheService.setItem(key, CacheState.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.setItem(key, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			// playback service not bound
			for (int i = 0, n = radio.playlist.size(); i < n; i++) {
				if (isCancelled()) {
					// break loop if cancelled
					break;
				}

				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) {
					continue;
				}

				final String key = item.getUri();

				// Without a playback service only the cached flag is updated; play states are not
				// corrected.
				if (radio.audioCacheService.isReady(key)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(key);
					if (cacheItem.isCached() && (!storeFiles || !radio.isFileCached(key))) {
						radio.audioCacheService.setBoolean(key, false);
						changed = true;
					}
				}
			}
		}

		return Boolean.valueOf(changed);
	}

	@Override
	protected final void onPostExecute(Object result) {
		// A cancelled task never refreshes the adapter, even if it has already written entries.
		if (!isCancelled() && (Boolean) result) {
			// cache states changed; refresh adapter
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (null != adapter) adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected final void onCancelled() {
		// nothing to do
	}
}
