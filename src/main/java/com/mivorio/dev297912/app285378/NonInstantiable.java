/*
 * Final class with a private constructor and a package-private one; its single instance lives in
 * NonInstantiableHolder.
 */
package com.mivorio.dev297912.app285378;

public final class NonInstantiable {
    private NonInstantiable() {
    }

    NonInstantiable(byte unused) {
        this();
    }
}
