package com.mivorio.dev297912.app285378;

/**
 * What happens at the end of a track (ONE_TRACK) or of the playlist (ALL_TRACKS). Stored by name.
 */
public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
