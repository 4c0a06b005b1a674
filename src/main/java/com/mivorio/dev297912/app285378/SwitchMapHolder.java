/*
 * An empty final class: it declares no members and keeps no state.
 */
package com.mivorio.dev297912.app285378;

final class SwitchMapHolder {
}
