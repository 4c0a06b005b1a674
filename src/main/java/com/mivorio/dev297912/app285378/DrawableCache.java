package com.mivorio.dev297912.app285378;

import android.graphics.drawable.Drawable;

/**
 * Keys are icon positions. get can still return null after contains is true, so callers check
 * both.
 */
public interface DrawableCache {
    /**
     * @param key Icon position that drawable is tied to.
     * @return true if the cache contains the item
     */
    boolean contains(int key);

    /**
     * Retrieve the drawable from the cache.
     *
     * @param key Icon position that drawable is tied to.
     * @return Drawable if it is still cached or else null.
     */
    Drawable get(int key);

    /**
     * Store a drawable in the cache.
     *
     * @param key  Icon position that drawable is tied to.
     * @param drawable Drawable to store.
     */
    void put(int key, Drawable drawable);
}
