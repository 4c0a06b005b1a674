/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a Parcel and makes typed arrays of
 * them.
 */
package com.mivorio.dev297912.app285378;

import android.os.Parcel;
import android.os.Parcelable;

final class ParcelCreator implements Parcelable.Creator {

    public Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source, (byte) 0);
    }

    public Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }

}
