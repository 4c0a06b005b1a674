/*
 * Holds the single NonInstantiable, created when this class is first loaded.
 */
package com.mivorio.dev297912.app285378;

final class NonInstantiableHolder {
    public static final NonInstantiable instance = new NonInstantiable((byte) 0);
}
