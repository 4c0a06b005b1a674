/*
 * Three touch directions, none, down and up, with ordinals 0, 1 and 2 in declaration order.
 */
package com.mivorio.dev297912.app285378;

public enum TouchDirection {
    NONE,
    DOWN,
    UP
}
