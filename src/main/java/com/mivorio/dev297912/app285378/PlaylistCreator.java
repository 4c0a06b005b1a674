/*
 * Parcelable.Creator that rebuilds a Playlist through its Parcel constructor and makes Playlist
 * arrays of the requested size.
 */
package com.mivorio.dev297912.app285378;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel);
    }

    @Override
    public final Object[] newArray(int i) {
        return new Playlist[i];
    }
}
