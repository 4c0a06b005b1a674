package com.mivorio.dev297912.app285378;

/**
 * The audio cache's switches. No screen offers them as settings, so all are on: files are
 * downloaded and deleted on request, downloaded files stay cached, and queued downloads are
 * requested again.
 */
final class Preferences {
    static boolean isEnabled() {
        return true;
    }

    static boolean isCacheEnabled() {
        return true;
    }

    static boolean isPrecacheEnabled() {
        return true;
    }
}
