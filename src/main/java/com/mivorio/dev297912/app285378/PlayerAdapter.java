package com.mivorio.dev297912.app285378;

/**
 * Base of the ad slot types held by AdSlotRegistry and ReferenceCleaner; nothing creates one.
 */
abstract class PlayerAdapter {
}
