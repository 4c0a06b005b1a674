/*
 * Rebuilds SlidingPanel$SavedState objects from a Parcel when saved view state is restored, and
 * supplies typed arrays of them. Each call yields a new instance.
 */
package com.mivorio.dev297912.app285378;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Makes SlidingPanel$SavedState objects from a Parcel.
 */
final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return new SlidingPanel$SavedState(source, (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new SlidingPanel$SavedState[size];
    }
}
