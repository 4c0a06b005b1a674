/*
 * DrawableCache backed by Picasso's LruCache, storing bitmaps under the decimal string of the
 * integer key, so key 12 is stored as "12". get wraps the stored bitmap in a new BitmapDrawable on
 * each call, using the resources of a context held through a weak reference.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
    private final LruCache lruCache;

    private WeakReference contextRef = null;

    public LruDrawableCache(Context context) {
        this.lruCache = new LruCache(context);
        contextRef = new WeakReference(context);
    }

    @Override
    public Drawable get(int key) {
        Bitmap b = (Bitmap) lruCache.get(Integer.toString(key));
        Resources res = null;
        if (contextRef != null) {
            Context context = (Context) contextRef.get();
            if (context != null) {
                res = context.getResources();
            }
        }
        // Returns null when the bitmap is absent or the context has been collected, even though
        // contains may report true.
        return b != null && res != null ? new BitmapDrawable(res, b) : null;
    }

    @Override
    public void put(int key, Drawable drawable) {
        final Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int width = drawable.getIntrinsicWidth();
            width = width > 0 ? width : 1;

            int height = drawable.getIntrinsicHeight();
            height = height > 0 ? height : 1;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        // A BitmapDrawable may hold no bitmap; such a put stores nothing.
        if (bitmap != null) {
            lruCache.set(Integer.toString(key), bitmap);
        }
    }

    @Override
    public boolean contains(int key) {
        return lruCache.get(Integer.toString(key)) != null;
    }
}
