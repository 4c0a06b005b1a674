/*
 * Lifecycle states tracked by MediaPlayerWrapper and moved by its methods and callbacks.
 */
package com.mivorio.dev297912.app285378;

public enum PlayerState {
	IDLE,
	ERROR,
	INITIALIZED,
	PREPARING,
	PREPARED,
	STARTED,
	STOPPED,
	PLAYBACK_COMPLETED,
	PAUSED,
	RELEASING,
	RELEASED,
}
