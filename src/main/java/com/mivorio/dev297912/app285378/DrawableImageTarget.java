/*
 * Puts a loaded drawable into an ImageView only if the view still exists and its tag still equals
 * the position this target was made for. A recycled view that now shows another position is left
 * alone.
 */
package com.mivorio.dev297912.app285378;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class DrawableImageTarget implements DrawableTarget {
    private final SoftReference imageRef;
    private final int position;

    public DrawableImageTarget(ImageView v, int position) {
        // A soft reference, so a pending load does not keep the view alive on its own.
        this.imageRef = new SoftReference(v);
        this.position = position;
    }

    @Override
    public void onDrawableLoaded(Drawable drawable) {
        ImageView v = (ImageView) imageRef.get();
        if (v != null) {
            Object tag = v.getTag();
            String loadedMessage = "Loaded tag: " + tag;
            if (tag != null && tag instanceof Integer) {
                int position = ((Integer) tag).intValue();

                if (position == this.position) {
                    String settingMessage = "setting image: " + position;
                    // Clearing the tag makes the view ignore any later delivery for this position.
                    v.setTag(null);
                    v.setImageDrawable(drawable);
                }
            }
        }
    }
}
