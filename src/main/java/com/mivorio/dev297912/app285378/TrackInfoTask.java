package com.mivorio.dev297912.app285378;

/**
 * A running track info lookup (stream status, asset tags or remote tags). Screens keep it while
 * the "getting track info" dialog shows and cancel it when that dialog is cancelled.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
