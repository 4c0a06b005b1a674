package com.mivorio.dev297912.app285378;

/**
 * Told on the main thread whether FileDeleteTask deleted its file.
 */
interface DeleteCallback {
    void onDeleted(boolean deleted);
}
