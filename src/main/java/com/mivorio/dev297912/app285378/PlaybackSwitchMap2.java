/*
 * Fills three lookup tables at class load, mapping the ordinals of PlaylistStatus, PlaybackState
 * and RepeatMode constants to small case numbers starting at 1. A switch can then use those
 * numbers instead of the constants. Slots for constants that are not listed stay at 0.
 */
package com.mivorio.dev297912.app285378;

/**
 * Ordinal lookup tables for switch statements over PlaylistStatus, PlaybackState and RepeatMode.
 */
final class PlaybackSwitchMap2
{
	/**
	 * The length comes from values(), so any ordinal can index the table without going out of
	 * bounds.
	 */
	static final int[] storageStatusMap = new int[PlaylistStatus.values().length];
	static final int[] playbackStateMap;
	static final int[] repeatModeMap;

	static
	{
		// Each assignment is guarded on its own, so one missing constant leaves only its own slot
		// at 0 and does not stop the entries after it.
		try
		{
			storageStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			storageStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			storageStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		playbackStateMap = new int[PlaybackState.values().length];
		try
		{
			playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
		}
		catch ( NoSuchFieldError e )
		{
		}
		repeatModeMap = new int[RepeatMode.values().length];
		try
		{
			repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
		}
		catch ( NoSuchFieldError e )
		{
		}
		try
		{
			repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		}
		catch ( NoSuchFieldError e )
		{
		}
	}
}
