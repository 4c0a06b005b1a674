/*
 * Holds three static int tables that map enum ordinals to case numbers, filled once when the class
 * is first initialized. A switch can index a table with value.ordinal() and branch on the stored
 * number; a slot left at 0 matches no case.
 */
package com.mivorio.dev297912.app285378;

// Ordinal lookup tables for switches over these enums.
final class Radio39399SwitchMaps
{
  /**
   * Indexed by PlaylistStatus ordinal: ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING get 1, 2
   * and 3, and every other status stays 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev297912$app285378$PlaylistError = new int[PlaylistStatus.values().length];
  static final int[] $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode;

  static
  {
    // Each assignment has its own try, so if a constant is missing at run time (NoSuchFieldError)
    // only its slot stays 0 and the rest still fill.
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // Preparing, Stopped, Playing and Paused map to 1 to 4; for example, the Playing.ordinal()
    // slot holds 3.
    $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState = new int[PlaybackState.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other mode reads 0.
    $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
    try
    {
      $SwitchMap$com$mivorio$dev297912$app285378$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError)
    {
    }
  }
}
