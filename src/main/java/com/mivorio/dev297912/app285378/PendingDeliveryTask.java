/*
 * Delivers a request whose position was found in the cache. It reads the cache again when it runs,
 * so if the entry or the context is gone by then, the target gets nothing.
 */
package com.mivorio.dev297912.app285378;

import android.graphics.drawable.Drawable;

final class PendingDeliveryTask implements Runnable {
    final IconLoaderTask loaderTask;
    final LoadRequest request;

    PendingDeliveryTask(IconLoaderTask loaderTask, LoadRequest request) {
        this.loaderTask = loaderTask;
        this.request = request;
    }

    public void run() {
        final LoadRequest lr = request;

        if (lr.target != null) {
            Drawable d = loaderTask.loader.cache.get(lr.position);
            if (d != null) {
                lr.target.onDrawableLoaded(d);
            }
        }
    }
}
