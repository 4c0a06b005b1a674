/*
 * Drains the loader's request queue from the front. A position already in the cache is delivered
 * from the cache through PendingDeliveryTask. Otherwise the drawable is read from the icon
 * TypedArray at that position, stored in the cache and delivered through DrawableDeliveryTask.
 * Both deliveries are posted to the loader's handler, so targets are called on that handler's
 * thread, not on the loading thread.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconLoaderTask implements Runnable {
    final IconLoader loader;

    private IconLoaderTask(IconLoader loader) {
        this.loader = loader;
    }

    IconLoaderTask(IconLoader loader, byte unused) {
        this(loader);
    }

    @Override
    public void run() {
        // The lock is this task, so it only keeps two runs of the same task apart; the loop stops
        // once the queue is empty.
        synchronized (this) {
            while (loader.queue.size() > 0) {
                final LoadRequest request = (LoadRequest) loader.queue.remove(0);

                if (request != null) {
                // If the position is in the cache, deliver it now
                    if (loader.cache.contains(request.position) && loader.cache.get(request.position) != null) {

                    // Post to the main thread's queue, so that the image
                    // can
                    // be displayed from there.
                    loader.handler.post(new PendingDeliveryTask(this, request));
                    }
                    else {

                        Context context = loader.contextRef != null ? (Context) loader.contextRef.get() : null;
                        TypedArray typedArray = loader.typedArrayRef != null ? (TypedArray) loader.typedArrayRef.get() : null;
                        // If the array was recycled or collected, it is rebuilt from the context's
                        // resources and the reference is read again.
                        if (typedArray == null && context != null) {
                            loader.reloadArray(context.getResources());
                            typedArray = loader.typedArrayRef != null ? (TypedArray) loader.typedArrayRef.get() : null;
                        }
                        // The index must be non-negative, below 0xFFFFFF and within the array
                        // length; any other request is dropped with no delivery.
                        if (context != null && typedArray != null &&
                            request != null &&
                            request.position >= 0 && request.position < 0xFFFFFF &&
                            request.position < typedArray.length()) {
                            Drawable drawable = null;
                            try {
                                drawable = (Drawable)typedArray.getDrawable(request.position);
                            } catch(Resources.NotFoundException e) {

                            }

                            if(drawable != null) {
                                // The drawable is cached before posting, so a later request for
                                // the same position takes the cache path.
                                loader.cache.put(request.position, drawable);

                                loader.handler.post(new DrawableDeliveryTask(this, request, drawable));
                            }
                        }
                    }
                }
            }
        }
    }
}
