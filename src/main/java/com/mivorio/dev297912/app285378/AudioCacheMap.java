package com.mivorio.dev297912.app285378;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: one CacheItem per url, in memory. It travels to AudioCacheSaver and back from
 * AudioCacheLoader as a Parcelable, and they keep it in a file. A url is tracked from its first
 * update on; state changes go to the listener.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new ParcelCreator();

    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel in, byte unused) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = entry(in.readString());
            item.path = in.readString();
            item.value = in.readInt();
            item.cached = in.readInt() != 0;
            item.state = CacheState.valueOf(in.readString());
        }
    }

    AudioCacheMap(DataInputStream in) throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            CacheItem item = entry(in.readUTF());
            item.path = in.readUTF();
            item.value = in.readInt();
            item.cached = in.readBoolean();
            item.state = CacheState.valueOf(in.readUTF());
        }
    }

    void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.path);
            out.writeInt(item.value);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.path);
            out.writeInt(item.value);
            out.writeInt(item.cached ? 1 : 0);
            out.writeString(item.state.name());
        }
    }

    private CacheItem entry(String url) {
        CacheItem item = items.get(url);
        if (item == null) {
            item = new CacheItem();
            items.put(url, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String url) {
        CacheItem item = items.get(url);
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setInt(String url, int value) {
        entry(url).value = value;
    }

    @Override
    public void setItem(String url, int value, CacheState state) {
        entry(url).value = value;
        setItem(url, state);
    }

    @Override
    public void setItem(String url, CacheState state) {
        entry(url).state = state;
        if (listener != null)
            listener.onCacheChanged(url, state);
    }

    /**
     * Records the local file of url; AudioCacheService passes the path getArtist made for it.
     */
    @Override
    public void setString(String url, String path) {
        entry(url).path = path;
    }

    /**
     * True when the downloaded file of url is recorded.
     */
    @Override
    public boolean exists(String url) {
        return getItem(url).cached;
    }

    /**
     * True when url is tracked.
     */
    @Override
    public boolean isReady(String url) {
        return items.containsKey(url);
    }

    /**
     * The file name url's download takes.
     */
    @Override
    public String getTitle(String url) {
        return URLUtil.guessFileName(url, null, null);
    }

    /**
     * The recorded local file of url, or "" before one is recorded.
     */
    @Override
    public String getPath(String url) {
        return getItem(url).path;
    }

    /**
     * The local file a download of url goes to: its file name in the cache directory.
     */
    @Override
    public String getArtist(String url) {
        return new File(getName(), getTitle(url)).getPath();
    }

    @Override
    public void setBoolean(String url, boolean cached) {
        entry(url).cached = cached;
    }

    @Override
    public CacheState getState(String url) {
        return getItem(url).state;
    }

    /**
     * The cache directory, in the shared podcasts folder.
     */
    @Override
    public String getName() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PODCASTS),
                "com.mivorio.dev297912.app285378").getPath();
    }
}
