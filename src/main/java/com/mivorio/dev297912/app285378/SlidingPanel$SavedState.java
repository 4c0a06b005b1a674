/*
 * Saves one int for SlidingPanel on top of View's base state, writing it after the superclass
 * state and reading it back in the same order.
 */
package com.mivorio.dev297912.app285378;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SlidingPanel$SavedState extends View.BaseSavedState {
    int value;

    private SlidingPanel$SavedState(Parcel source) {
        super(source);
        value = source.readInt();
    }

    /**
     * Package-visible route to the private parcel constructor; the byte argument is ignored.
     */
    SlidingPanel$SavedState(Parcel source, byte unused) {
        this(source);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(value);
    }

    //required field that makes Parcelables from a Parcel
    public static final Parcelable.Creator CREATOR = new SavedStateCreator();
}
