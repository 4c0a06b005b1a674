package com.mivorio.dev297912.app285378;

/**
 * Status of a playlist manager. Stored in preferences and broadcast by name and read back with
 * valueOf(), so the constants keep this spelling.
 */
public enum PlaylistStatus {
    UNKNOWN, LOADING, EXPANDING, SAVING, FRESH, STALE, NOT_FOUND, EXPANDED, SAVED, ERROR_LOADING,
    ERROR_EXPANDING, ERROR_SAVING, CANCELLED_LOADING, CANCELLED_EXPANDING
}
