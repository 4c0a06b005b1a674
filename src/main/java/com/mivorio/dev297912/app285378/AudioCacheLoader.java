package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the map AudioCacheSaver wrote to the app-private file FILENAME and answers
 * AudioCacheService with LOADED and the map as AUDIO_CACHE, or with ERROR. A file not written yet
 * loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
        Intent localIntent = new Intent("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.LOADED");
        try {
            AudioCacheMap cache;
            try {
                DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(fileName)));
                try {
                    cache = new AudioCacheMap(in);
                } finally {
                    in.close();
                }
            } catch (FileNotFoundException e) {
                cache = new AudioCacheMap();
            }
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUDIO_CACHE", cache);
        } catch (IOException e) {
            e.printStackTrace();
            localIntent.setAction("com.mivorio.dev297912.app285378.AudioCacheLoader.broadcast.ERROR");
        }

        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }
}
