/*
 * Runs on the IntentService worker thread. It reads an AudioItem, its asset folder and a
 * RingtoneManager type from the intent, streams the track into a new media store audio entry, and
 * makes that entry the default sound for the type. It then broadcasts an action ending in
 * RINGTONE_SET, or in ERROR when an IOException or SecurityException occurs.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a playlist track to the shared ringtones, notifications or alarms folder, adds it to the
 * media store and makes it the default sound of that type. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM");
        String audioFolder = intent.getStringExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "RINGTONE_SET";
        try {
            // Any type other than alarm or notification, including the ringtone default, goes to
            // the ringtones folder.
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // For example, "songs/bell.mp3" gives "bell.mp3".
            String fileName = Uri.parse(item.getUri()).getLastPathSegment();
            // Asset items hold a path under audioFolder, and other items hold a URL. The stream
            // opens before the insert, so every later failure must close it.
            InputStream in = item.isAsset() ? getAssets().open(audioFolder + "/" + item.getUri()) : new URL(item.getUri()).openStream();

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            // Only the flag matching the type is true, and an unknown type leaves all three false.
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            // From Android 10 the media store places the file itself; before, the app writes it.
            File file = null;
            if (Build.VERSION.SDK_INT >= 29) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            } else {
                // The mkdirs result is ignored. If the folder is missing, the FileOutputStream
                // throws and the error path runs.
                File folder = Environment.getExternalStoragePublicDirectory(directory);
                folder.mkdirs();
                file = new File(folder, fileName);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            }
            Uri uri;
            OutputStream out;
            // Until copy runs, nothing else closes the input, so this catch closes it before
            // rethrowing.
            try {
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = file != null ? new FileOutputStream(file) : getContentResolver().openOutputStream(uri);
            } catch (IOException | RuntimeException e) {
                in.close();
                throw e;
            }
            copy(in, out);
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (IOException | SecurityException e) {
            // Setting a default sound needs the WRITE_SETTINGS grant.
            e.printStackTrace();
            result = "ERROR";
        }

        Intent localIntent = new Intent("com.mivorio.dev297912.app285378.SetRingtoneService." + result);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(localIntent);
    }

    /**
     * Copy owns both streams: its finally block closes the output and then the input, even if the
     * loop fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            // Each chunk is written with its real count, so a short final read adds no stale
            // buffer bytes.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
