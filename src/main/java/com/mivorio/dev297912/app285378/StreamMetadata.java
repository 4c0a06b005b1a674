/*
 * Holds one immutable status reading of a live stream: six integer counts and the current song
 * title, set once in the constructor and read through getters. One shared instance with all zeros
 * and an empty title stands for a failed lookup. empty() returns that same object on each call, so
 * code such as TrackInfoLoader tests for it with != and not equals.
 */
package com.mivorio.dev297912.app285378;

/**
 * The seven fields of a SHOUTcast v1 status page (/7.html), in the page's order.
 */
public final class StreamMetadata {
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Package-private, so instances are built only inside this package. songTitle is stored as
     * given; TrackInfoLoader calls length() on it, so a null title would fail there.
     */
    StreamMetadata(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
                   int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The shared "no status" value; callers compare it by identity. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the source is offline. */
    public int getStreamStatus() {
        return streamStatus;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
