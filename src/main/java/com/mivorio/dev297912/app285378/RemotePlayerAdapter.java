/*
 * Final PlayerAdapter subclass that adds no members of its own.
 */
package com.mivorio.dev297912.app285378;

public final class RemotePlayerAdapter extends PlayerAdapter {
}
