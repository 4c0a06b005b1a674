/*
 * Handles the three outcome broadcasts of an AudioCacheLoader run and writes the result back into
 * the owning AudioCacheService's package-private fields. Each outcome is acted on only when its
 * FILENAME extra equals the service's loadingFileName. Each accepted outcome is re-announced
 * through the service and ends the loading state, leaving loading false and loadingFileName empty.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fileName;
		if("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			// Results for any other file, such as one superseded by a later loadCache call, fail
			// this match and are dropped without touching the service.
			if(fileName != null && fileName.equals(this.service.loadingFileName)) {
				this.service.loadedFileName = fileName;
				// The service now holds the received map, and loadedFileName records which file it
				// came from; a pending request for this same file is satisfied and cleared.
				this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev297912.app285378.extra.AUDIO_CACHE");
				if(fileName.equals(this.service.pendingFileName)) {
					this.service.pendingFileName = "";
				}
			
				// The CacheEventForwarder that onCreate attached belongs to the replaced cache
				// object, so the newly received map needs its own listener.
				this.service.cache.addListener(new CacheLoaderForwarder(this));
				this.service.broadcastLoaded(fileName);
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		} else if("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.loadingFileName)) {
				this.service.broadcastCancelled(fileName);
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		} else if("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.loadingFileName)) {
				this.service.broadcastError();
				this.service.loading = false;
				this.service.loadingFileName = "";
			}
		}
		
	}
}
