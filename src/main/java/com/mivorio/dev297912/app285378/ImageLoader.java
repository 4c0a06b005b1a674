package com.mivorio.dev297912.app285378;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Puts a screen's background picture into its ImageView.
 */
final class ImageLoader {
    static void loadImage(ImageView imageView, Resources resources, int drawableId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
    }
}
