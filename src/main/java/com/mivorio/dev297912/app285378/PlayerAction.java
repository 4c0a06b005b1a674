/*
 * Pairs each player operation with the set of PlayerState values it is allowed in and with a flag
 * that says whether it is recorded. MediaPlayerWrapper looks these up before it acts.
 */
package com.mivorio.dev297912.app285378;

import java.util.EnumSet;

/**
 * Operations MediaPlayerWrapper checks against the player's state, allowed in the states the
 * Android MediaPlayer reference lists as valid. Queries are not recorded as the pending action.
 */
public enum PlayerAction {
    /**
     * NONE has an empty set, so isAllowedIn returns false for every state.
     */
    NONE(false, EnumSet.noneOf(PlayerState.class)),
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
    PREPARE_ASYNC(true, EnumSet.of(PlayerState.INITIALIZED, PlayerState.STOPPED)),
    START(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED,
            PlayerState.PLAYBACK_COMPLETED)),
    SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * Queries are not recorded, so they never replace the pending action.
     */
    IS_PLAYING(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.STOPPED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * RESET and RELEASE are built with allOf, so they pass in every PlayerState.
     */
    RESET(true, EnumSet.allOf(PlayerState.class)),
    RELEASE(true, EnumSet.allOf(PlayerState.class));

    private final boolean record;
    private final EnumSet<PlayerState> allowedStates;

    PlayerAction(boolean record, EnumSet<PlayerState> allowedStates) {
        this.record = record;
        this.allowedStates = allowedStates;
    }

    /**
     * A false flag marks the operation as a query.
     */
    boolean shouldRecord() {
        return record;
    }

    /**
     * For example, START in STOPPED returns false because STOPPED is not in START's set, while
     * PREPARE_ASYNC in STOPPED returns true, so a stopped player has to be prepared again before
     * it can start.
     */
    boolean isAllowedIn(PlayerState state) {
        return allowedStates.contains(state);
    }
}
