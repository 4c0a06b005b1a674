/*
 * Builds one table per enum that maps each constant's ordinal to a small number, 1 to 3 for
 * PlaylistStatus and RepeatMode and 1 to 4 for PlaybackState; constants not listed keep the
 * default 0.
 */
package com.mivorio.dev297912.app285378;

final class EnumSwitchMaps {
	static final int[] playlistError = new int[PlaylistStatus.values().length];
	static final int[] playbackState;
	static final int[] repeatMode;

	static {
		// Each entry has its own try block, so a constant missing at run time throws
		// NoSuchFieldError, leaves only that slot at 0, and the remaining entries still fill.
		try {
			playlistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playlistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
