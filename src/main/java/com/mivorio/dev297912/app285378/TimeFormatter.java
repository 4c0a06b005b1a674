package com.mivorio.dev297912.app285378;

import java.util.Locale;

/**
 * Elapsed-time text: m:ss under an hour, h:mm:ss from an hour on.
 */
final class TimeFormatter {
    static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
