/*
 * Receives the drawable once an icon load completes.
 */
package com.mivorio.dev297912.app285378;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
    void onDrawableLoaded(Drawable d);
}
