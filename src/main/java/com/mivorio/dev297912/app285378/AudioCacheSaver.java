/*
 * Runs on the IntentService worker thread, one request at a time. It writes the entry count, then
 * each url, path, value, cached flag and state name, in the order AudioCacheMap's stream
 * constructor reads them back.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the AUDIO_CACHE map to the app-private file FILENAME and answers AudioCacheService with
 * SAVED or ERROR, naming the file.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev297912.app285378.extra.AUDIO_CACHE");
        String result = "SAVED";
        try {
            // MODE_PRIVATE without append replaces any earlier content, so the file holds only
            // this map.
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(fileName, MODE_PRIVATE)));
            try {
                cache.writeTo(out);
            } finally {
                // Closing flushes the buffer, and a failure here also ends as ERROR.
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            result = "ERROR";
        }

        // For example, success sends the action ending in broadcast.SAVED.
        Intent localIntent = new Intent("com.mivorio.dev297912.app285378.AudioCacheSaver.broadcast." + result);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FILENAME", fileName);
        sendBroadcast(localIntent);
    }
}
