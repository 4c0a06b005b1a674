/*
 * Applies the outcome of deleting the cached file for one path. On success the item's flag is
 * cleared, its state is set back to READY and a deletion broadcast is sent. On failure an error
 * message that names the file is broadcast instead.
 */
package com.mivorio.dev297912.app285378;

final class DeleteResultCallback implements DeleteCallback {
    final AudioCacheService service;
    final String path;
    final String name;

    DeleteResultCallback(AudioCacheService service,
                                String path, String name) {
        this.service = service;
        this.path = path;
        this.name = name;
    }

    @Override
    public void onDeleted(boolean deleted) {
        if (deleted) {
            this.service.cache.setBoolean(path, false);
            this.service.cache.setItem(path, CacheState.READY);

            this.service.broadcastDeleted(path, name);
        } else {
            this.service.broadcastErrorMessage(path, this.service.getString(
                    R.string.unable_to_delete_file, name));
        }
    }
}
