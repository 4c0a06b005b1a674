package com.mivorio.dev297912.app285378;

/**
 * What the Android build would generate: this is a release build, so debug logging is off.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
