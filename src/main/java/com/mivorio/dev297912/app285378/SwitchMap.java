/*
 * An empty class with no members, so it holds no state and runs nothing.
 */
package com.mivorio.dev297912.app285378;

final class SwitchMap {
}
