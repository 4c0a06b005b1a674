/*
 * Holds the state shared with its IconLoaderTask: the drawable cache, a handler for posting
 * results, the request queue, and weak references to the context and the icon TypedArray. The
 * handler is bound to the looper of the thread that constructs the loader. The constructor creates
 * the loader thread but does not start it.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconLoader {
    final DrawableCache cache;

    final Handler handler = new Handler();

    final ArrayList queue;
    final IconLoaderTask loaderTask = new IconLoaderTask(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference typedArrayRef = null;
    private int iconArrayId = 0;

    Thread loaderThread;

    /**
     * Constructor creates the thread to load the icons and sets up the
     * request queue.
     */
    IconLoader(DrawableCache cache, Context context) {
        this.loaderThread = new Thread(loaderTask);
        this.cache = cache;
        queue = new ArrayList();
        this.iconArrayId = R.array.activity_icons;
        // Weak references, so the loader does not keep the context or the array alive; the task
        // reloads the array when it has been collected.
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            TypedArray ta = resources
                    .obtainTypedArray(R.array.activity_icons);
            typedArrayRef = new WeakReference(ta);
        }
    }

    public void recycleArray() {
        if (typedArrayRef != null) {
            TypedArray ta = (TypedArray) typedArrayRef.get();
            // The reference is cleared before recycling, so a later get returns null and triggers
            // a reload instead of handing out a recycled array.
            typedArrayRef.clear();
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    public void reloadArray(Resources resources) {
        recycleArray();
        if (resources != null) {
            // Reloads from the stored array id, not from a parameter.
            typedArrayRef = new WeakReference(resources.obtainTypedArray(iconArrayId));
        }
    }
}
