package com.mivorio.dev297912.app285378;

/**
 * Order in which moveToNext() walks the playlist. Stored by name.
 */
public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
