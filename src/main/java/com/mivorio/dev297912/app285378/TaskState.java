package com.mivorio.dev297912.app285378;

/**
 * Life cycle of a PlaylistSerializer or PlaylistBuilder job. CANCELLED may be set from another
 * thread at any time and is never overwritten.
 */
public enum TaskState {
    PENDING, RUNNING, FINISHED, FAILED, CANCELLED
}
