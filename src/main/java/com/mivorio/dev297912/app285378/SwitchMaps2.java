/*
 * Holds three lookup tables indexed by enum ordinal, giving each listed constant a fixed number.
 * For example, playbackStateMap[PlaybackState.Paused.ordinal()] is 4.
 */
package com.mivorio.dev297912.app285378;

final class SwitchMaps2
{
	/**
	 * Each table is sized to its enum's constant count, and Java zero-fills int arrays, so any
	 * constant not listed below reads 0.
	 */
	static final int[] playlistErrorMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		// If a named constant is absent at run time, NoSuchFieldError is swallowed and that entry
		// stays 0, so the remaining assignments still run.
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try
		{
			playlistErrorMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) { }
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) { }
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) { }
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) { }
	}
}
