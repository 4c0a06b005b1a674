/*
 * Calls SetRingtoneService's handler directly with an AudioItem, an asset folder and a ringtone
 * type, then reads the action of the last broadcast. On success, it follows the default alarm URI
 * through the content resolver to check the MediaStore row, and checks that the stored bytes match
 * the asset byte for byte.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Extra names and broadcast actions are all this prefix plus a suffix, such as "AUDIO_ITEM" or
     * "ERROR".
     */
    private static final String SERVICE = "com.mivorio.dev297912.app285378.SetRingtoneService.";
    private final Application app = RuntimeEnvironment.getApplication();

    private String setAsSound(String uri, int type) {
        // The item's uri is only a file name; the asset is found under AUDIO_FOLDER, the same path
        // opened below to compare bytes.
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(SERVICE + "AUDIO_ITEM", new AudioItem(uri, "Tone", "", "", "", "", TrackType.ASSET_FILE))
                .putExtra(SERVICE + "AUDIO_FOLDER", "Radio39313/radio_playlist_285378_297912_39313")
                .putExtra(SERVICE + "RINGTONE_TYPE", type);
        // A new service is built for each call, so no state carries over between requests.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1).getAction();
    }

    @Test
    public void assetTrackBecomesTheDefaultSoundOfItsType() throws Exception {
        assertEquals(SERVICE + "RINGTONE_SET", setAsSound("tone1.mp3", RingtoneManager.TYPE_ALARM));
        // The alarm default must now point to a MediaStore row whose relative path starts with
        // "Alarms" and whose IS_ALARM flag is 1.
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        try (Cursor row = app.getContentResolver().query(alarm, null, null, null, null)) {
            row.moveToFirst();
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH)).startsWith("Alarms"));
            assertEquals(1, row.getInt(row.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.IS_ALARM)));
        }
        try (InputStream copy = app.getContentResolver().openInputStream(alarm);
             InputStream asset = app.getAssets().open("Radio39313/radio_playlist_285378_297912_39313/tone1.mp3")) {
            // The stored copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void trackThatCannotBeCopiedAnswersError() {
        // No file of that name exists in the folder, so the copy fails and the service answers
        // with the ERROR action.
        assertEquals(SERVICE + "ERROR", setAsSound("missing.mp3", RingtoneManager.TYPE_RINGTONE));
    }
}
