/*
 * Holds the one AnalyticsTracker created when this class loads; getInstance returns it.
 */
package com.mivorio.dev297912.app285378;

final class AnalyticsTrackerHolder {
    public static final AnalyticsTracker instance = new AnalyticsTracker((byte) 0);
}
