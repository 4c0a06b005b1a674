/*
 * Runnable posted to the loader's handler that hands a freshly loaded drawable to the request's
 * target; a request with no target is skipped.
 */
package com.mivorio.dev297912.app285378;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryTask implements Runnable {
    final IconLoaderTask loaderTask;
    final LoadRequest request;
    final Drawable drawable;

    DrawableDeliveryTask(IconLoaderTask loaderTask, LoadRequest request, Drawable drawable) {
        this.loaderTask = loaderTask;
        this.request = request;
        this.drawable = drawable;
    }

    public void run() {
        if (request.target != null) {
            request.target.onDrawableLoaded(drawable);
        }
    }
}
