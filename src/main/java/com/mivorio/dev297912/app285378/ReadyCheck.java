/*
 * A one-method contract for objects that report whether they are ready.
 */
package com.mivorio.dev297912.app285378;

public interface ReadyCheck {
    boolean isReady();
}
