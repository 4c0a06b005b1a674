/*
 * Same forwarding as CacheEventForwarder, but reached through a loader receiver: the receiver's
 * service broadcasts each change, then passes it to its own listener if one is set.
 */
package com.mivorio.dev297912.app285378;

final class CacheLoaderForwarder implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    CacheLoaderForwarder(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onCacheChanged(String path, CacheState state) {
        this.receiver.service.broadcastStatusChange(path, state);

        // Delegate to any custom listener
        if (this.receiver.service.listener != null) {
            this.receiver.service.listener.onCacheChanged(path, state);
        }
    }
}
