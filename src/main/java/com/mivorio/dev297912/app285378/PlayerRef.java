package com.mivorio.dev297912.app285378;

// A simple wrapper for MediaPlayerWrapper
public final class PlayerRef {
    /**
     * Holds one wrapper; the reference cannot change after construction.
     */
    final MediaPlayerWrapper wrapper;
	public PlayerRef(MediaPlayerWrapper wrapper) {
		super();
        this.wrapper = wrapper;
    }
}
