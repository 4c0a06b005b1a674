package com.mivorio.dev297912.app285378;

/**
 * When a playlist's expandable entries are expanded.
 */
public enum ExpandMode {
    AUTOMATIC
}
