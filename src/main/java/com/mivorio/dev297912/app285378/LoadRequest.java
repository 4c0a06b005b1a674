/*
 * One queued icon load: the list position to read and the target to deliver to, both set by the
 * caller after construction.
 */
package com.mivorio.dev297912.app285378;

final class LoadRequest {
    final IconLoader owner;
    public DrawableTarget target;
    public int position;

    private LoadRequest(IconLoader owner) {
        this.owner = owner;
    }

    LoadRequest(IconLoader owner, byte unused) {
        this(owner);
    }
}
