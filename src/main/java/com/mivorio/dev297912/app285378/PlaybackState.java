package com.mivorio.dev297912.app285378;

/**
 * State of the player for a playlist. Stored and sent by name, so the constants keep this spelling.
 */
public enum PlaybackState {
    Preparing, Stopped, Playing, Paused
}
