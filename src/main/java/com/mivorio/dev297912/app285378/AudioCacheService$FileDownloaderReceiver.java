/*
 * Tracks FileDownloader progress for URIs in the AudioCacheService's cache and mirrors it into
 * each URI's CacheState. Every branch ignores a missing or empty FROM_URI extra, and any URI for
 * which the service cache's isReady returns false. For the remaining URIs it updates the cache
 * entry, and for DOWNLOADING, DOWNLOADED and ERROR it re-broadcasts under the service's own
 * actions, passing along the source URI and, where present, the destination path.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String uri;
		if("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			uri = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				boolean tracked = this.service.cache.isReady(uri);
				if(tracked) {
					String path = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.TO_PATH");
					this.service.cache.setItem(uri, CacheState.DOWNLOADING);
					this.service.broadcastDownloading(uri, path);
				}
			}
		}
		
		// separate chain: the DOWNLOADING branch above does not end the checks
		if("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			uri = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				boolean tracked = this.service.cache.isReady(uri);
				if(tracked) {
					String path = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.TO_PATH");
					// Sets the entry's flag to true, the same flag deleteCachedFile resets to
					// false when the file is found missing, then records the DOWNLOADED state.
					this.service.cache.setBoolean(uri, true);
					this.service.cache.setItem(uri, CacheState.DOWNLOADED);
					// AUTOPLAY defaults to false when the downloader omits it, and it is passed
					// unchanged to the service broadcast.
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
					this.service.broadcastDownloaded(uri, path, autoplay);
				}
			}
		} else if("com.mivorio.dev297912.app285378.FileDownloader.broadcast.CANCELLED".equals(action)) {
			uri = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				boolean tracked = this.service.cache.isReady(uri);
				if(tracked) {
					// Cancellation only updates the state; unlike the other outcomes it sends no
					// service broadcast.
					this.service.cache.setItem(uri, CacheState.CANCELLED);
				}
			}
		} else if("com.mivorio.dev297912.app285378.FileDownloader.broadcast.ERROR".equals(action)) {
			uri = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");
			if(uri != null && uri.length() > 0) {
				boolean tracked = this.service.cache.isReady(uri);
				if(tracked) {
					this.service.cache.setItem(uri, CacheState.ERROR);
					String errorMessage = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
					// A non-empty ERROR_MESSAGE goes out with the URI as the FILE extra. Otherwise
					// broadcastError sends the same ERROR action with an empty FILE, so the URI is
					// not carried.
					if(errorMessage != null && errorMessage.length() > 0) {
						this.service.broadcastErrorMessage(uri, errorMessage);
					} else {
						this.service.broadcastError();
					}
				}
			}
		}
		
	}
}
