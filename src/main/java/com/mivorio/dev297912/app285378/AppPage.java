/*
 * Final page type that adds nothing to PlayerAdapter and inherits all of its behaviour.
 */
package com.mivorio.dev297912.app285378;

public final class AppPage extends PlayerAdapter {
}
