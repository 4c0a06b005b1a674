package com.mivorio.dev297912.app285378;

/**
 * Why moveToNext() is called: the user asked (MANUAL) or the track ended (AUTOMATIC). Only an
 * automatic advance repeats the same track under RepeatMode.ONE_TRACK.
 */
public enum AdvanceMode {
    MANUAL, AUTOMATIC
}
