/*
 * Public listener interface declaring no methods; MediaPlayerWrapper keeps one privately.
 */
package com.mivorio.dev297912.app285378;

public interface StateListener {
}
