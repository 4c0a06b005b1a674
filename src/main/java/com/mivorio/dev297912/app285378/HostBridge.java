package com.mivorio.dev297912.app285378;

/**
 * Type of an AdSlotRegistry slot that nothing assigns.
 */
final class HostBridge {
}
