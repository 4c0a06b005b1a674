package com.mivorio.dev297912.app285378;

/**
 * Type of a ReferenceCleaner field that nothing assigns.
 */
final class ServiceComponent {
}
