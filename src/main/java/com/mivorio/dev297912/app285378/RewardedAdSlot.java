/*
 * Adds nothing to PlayerAdapter; AdSlotRegistry keeps one in its rewardedAdSlot field.
 */
package com.mivorio.dev297912.app285378;

public final class RewardedAdSlot extends PlayerAdapter {
}
