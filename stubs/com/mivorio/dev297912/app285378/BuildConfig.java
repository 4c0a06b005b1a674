package com.mivorio.dev297912.app285378;

/**
 * Stands in for the BuildConfig class the Android Gradle build generates (this Maven build
 * generates none). A release build: DEBUG is false.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
