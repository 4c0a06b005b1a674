/*
 * Forwards each cache change to the service: first as a status broadcast, then to the service's
 * listener when one is set.
 */
package com.mivorio.dev297912.app285378;

final class CacheEventForwarder implements CacheListener {
    final AudioCacheService service;

    CacheEventForwarder(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onCacheChanged(String path, CacheState state) {
        this.service.broadcastStatusChange(path, state);

        if (this.service.listener != null) {
            this.service.listener.onCacheChanged(path, state);
        }
    }
}
