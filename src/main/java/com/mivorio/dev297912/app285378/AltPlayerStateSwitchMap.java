/*
 * Builds three lookup tables that turn an enum constant's ordinal into a small fixed case number:
 * PlaylistStatus errors map to 1–3, PlaybackState values to 1–4 and RepeatMode values to 1–3. A
 * switch can index a table with ordinal() and branch on the stored number, so its branches do not
 * depend on the order in which the enum constants are declared. All three tables are filled once,
 * in the static initializer, before any read.
 */
package com.mivorio.dev297912.app285378;

/**
 * The class {@code AltPlayerStateSwitchMap}.
 */
final class AltPlayerStateSwitchMap {

	/**
	 * Sized to PlaylistStatus.values().length, so there is one slot per constant. Constants not
	 * listed below keep 0, which matches no case number.
	 */
	static final int[] $SwitchMap$com$mivorio$dev297912$app285378$PlaylistError = new int[PlaylistStatus.values().length];
	static final int[] $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState;
	static final int[] $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode;

	static {
		// A constant missing at run time raises NoSuchFieldError. Catching it leaves that slot at
		// 0 instead of failing class initialization.
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_SAVING.
			                                                         ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_LOADING.
			                                                         ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_EXPANDING.
			                                                         ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev297912$app285378$PlaybackState = new int[PlaybackState.values().length];
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Preparing.
			                                                         ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Stopped.
			                                                         ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Playing.
			                                                         ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			// Example: whatever ordinal Paused has, that slot holds 4, while the slot of any
			// unlisted state stays 0.
			$SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Paused.
			                                                         ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$mivorio$dev297912$app285378$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.OFF.
			                                                      ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.ONE_TRACK.
			                                                      ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.ALL_TRACKS.
			                                                      ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
}
