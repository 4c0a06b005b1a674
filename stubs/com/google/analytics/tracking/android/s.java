// Stand-in for Google Analytics for Android (v2) ExceptionReporter, under the obfuscated name
// AnalyticsTracker uses. The SDK is not served; this reports nothing and hands every uncaught
// exception to the handler it wraps.
package com.google.analytics.tracking.android;

import android.content.Context;

public class s implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler original;

    public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler original, Context context) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        original.uncaughtException(thread, throwable);
    }
}
