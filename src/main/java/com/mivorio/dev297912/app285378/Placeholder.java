/*
 * An empty final class with no fields or methods.
 */
package com.mivorio.dev297912.app285378;

public final class Placeholder {
}
