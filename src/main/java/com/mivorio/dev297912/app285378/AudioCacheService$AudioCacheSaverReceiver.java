/*
 * Handles the outcome broadcasts of an AudioCacheSaver run for the owning AudioCacheService. An
 * outcome counts only when its FILENAME extra equals savingFileName. It is then re-announced and
 * the saving state is cleared. Any file that setCurrentItem queued in pendingFileName is then
 * loaded, so saved, cancelled and failed saves all end by moving on to the queued file.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fileName;
		if("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFileName)) {
				this.service.broadcastSaved(fileName);
				this.service.saving = false;
				this.service.savingFileName = "";
				// Saving is cleared before the queued load starts. pendingFileName is emptied
				// again afterwards even though loadCache empties it when it starts a load, so a
				// load that loadCache's guards skip still drops the queued name.
				if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		} else if("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFileName)) {
				// Uses the same broadcastCancelled as the loader receiver, so both emit an
				// identical action whose only payload is the file name.
				this.service.broadcastCancelled(fileName);
				this.service.saving = false;
				this.service.savingFileName = "";
				if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		} else if("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
			if(fileName != null && fileName.equals(this.service.savingFileName)) {
				this.service.broadcastError();
				this.service.saving = false;
				this.service.savingFileName = "";
				if(this.service.pendingFileName != null && this.service.pendingFileName.length() > 0) {
					this.service.loadCache(this.service.pendingFileName);
					this.service.pendingFileName = "";
				}
			}
		}
		
	}
}
