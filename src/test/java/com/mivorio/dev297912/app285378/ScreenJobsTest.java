/*
 * Runs every test once for each of fifteen screen classes, through the screen's real code. setUp
 * binds one shared AudioService and builds the screen's own manager by name; launch opens the
 * screen. After each action, run() idles the main looper, hands each started service intent to the
 * matching object, and idles again so the replies reach the screen. Tests act through clicks, the
 * options menu and row context menus, then read views, dialogs, toasts and preferences. started
 * records the short action names of one screen instance and is cleared on reopen.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Each screen's jobs as a user meets them, through the screen's own code: the screen is opened,
 * the services it starts (its playlist manager, the playback service) are run, and what it shows
 * or starts is read back. Every screen has the same placeholder tracks: two asset tones, the
 * station stand-in's live stream, a remote file, and the remote list of two tones its manager
 * expands; the station serves them on localhost:18000.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {
    /**
     * The "{0}" name labels each run with its screen class.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {Radio39311.class},
                {Radio39312.class},
                {Radio39313.class},
                {Radio39314.class},
                {Radio39315.class},
                {Radio39316.class},
                {Radio39394.class},
                {Radio39397.class},
                {Radio39399.class},
                {Radio39400.class},
                {Radio41218.class},
                {Radio41221.class},
                {Radio41222.class},
                {Radio41285.class},
                {Radio41286.class},
        });
    }

    /** Started once: the class is also loaded outside the sandbox, where @BeforeClass runs too. */
    private static station.Station stationStandIn;
    private final Class<? extends Activity> screen;
    /**
     * Holds the part of each started action after its last dot; for example, an action ending in
     * ".LOAD" is recorded as "LOAD".
     */
    private final List<String> started = new ArrayList<String>();
    private Application app;
    private AudioService audio;
    /**
     * Typed as IntentService because the class is only known by name at run time.
     */
    private IntentService manager;
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public ScreenJobsTest(Class<? extends Activity> screen) {
        this.screen = screen;
    }

    @Before
    public void setUp() throws Exception {
        // The static field keeps one station running across all instances, on port 18000, where
        // every placeholder track points.
        if (stationStandIn == null) {
            stationStandIn = station.Station.start(18000);
        }
        // Every data source reports a 60000 ms duration and no preparation delay, so any track
        // prepares at once and plays long enough for the timing checks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears the file-descriptor transform set in the track-info test, so it does not carry
        // over into other tests.
        DataSource.reset();
        // AsyncTask work runs inline on the calling thread; its result is posted to the main
        // looper and delivered at the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        audio = Robolectric.buildService(AudioService.class).create().get();
        // bindService now returns this service's binder, so the screen controls the same
        // AudioService object the test reads.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(null));
        // Looked up by convention: for example, Radio39311 gives Radio39311_PlaylistManager.
        manager = Robolectric.buildService(Class.forName(screen.getName() + "_PlaylistManager")
                .asSubclass(IntentService.class)).create().get();
        launch();
    }

    /** Opens the screen as its dashboard cell does, then runs what it started. */
    private void launch() throws Exception {
        // setup() carries the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        run();
    }

    /** Closes the screen and opens it again; Robolectric prepares a managed dialog only once. */
    private void reopen() throws Exception {
        // A full teardown means the new screen must rebuild its state from what was saved, not
        // from memory.
        controller.pause().stop().destroy();
        // Cleared so that checks after a reopen see only the services started by the new screen.
        started.clear();
        launch();
    }

    /** Runs the services the screen started, and delivers the broadcasts they answer with. */
    private void run() throws Exception {
        // onHandleIntent is protected, hence the reflection. getDeclaredMethod finds it only
        // because each manager declares its own override.
        Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        // The first idle lets work posted during create and resume run, so that it can start its
        // services.
        shadowOf(Looper.getMainLooper()).idle();
        // Intents are taken one at a time until none are left, so services started in reply to an
        // earlier one, such as an EXPAND after a failed LOAD, are run too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(intent.getAction().replaceFirst(".*\\.", ""));
            // Only AudioService is told apart by class name; every other started service is sent
            // to the manager.
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                audio.onStartCommand(intent, 0, 1);
            } else {
                handle.invoke(manager, intent);
            }
            // Idling after each intent delivers its broadcasts before the next started service is
            // taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView list() {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private String row(int position) {
        // The adapter's items are AudioItem objects, so the row's title comes from the item, not
        // from the view.
        return ((AudioItem) list().getAdapter().getItem(position)).getTitle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        run();
    }

    private RoboMenu optionsMenu() {
        RoboMenu menu = new RoboMenu(activity);
        // Each call builds a new menu, so any state on its items (such as an action view) exists
        // only on that object.
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void menu(int id) throws Exception {
        activity.onOptionsItemSelected(optionsMenu().findItem(id));
        run();
    }

    /** Scrolls to the row, long-presses it and picks the context menu entry with that title. */
    private void longPress(int position, String entry) throws Exception {
        list().setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The child index is relative to the first visible row; for example, position 3 with first
        // visible 1 gives child 2.
        list().showContextMenuForChild(list().getChildAt(position - list().getFirstVisiblePosition()));
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are matched by their text; there is no break, so every entry with that title
            // is clicked.
            if (entries.getAdapter().getItem(i).toString().equals(entry)) {
                entries.performItemClick(null, i, i);
            }
        }
        run();
    }

    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private void idleFor(long millis) {
        // Moves the main looper's clock forward and runs whatever falls due, which drives the time
        // display and the blinker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void listIsExpandedSavedLoadedWhileFreshAndRefreshed() throws Exception {
        // On first launch there is no saved file yet, so the failed LOAD leads to an EXPAND.
        assertTrue(started.containsAll(Arrays.asList("LOAD", "EXPAND")));
        // Six rows: two asset tones, the live stream, the remote file, and the list's two tones (2
        // + 1 + 1 + 2).
        assertEquals(6, list().getAdapter().getCount());
        assertEquals(Arrays.asList("Tone 440 Hz", "Live tones", "Tone 660 Hz"),
                Arrays.asList(row(0), row(2), row(5)));
        // The expanded list was saved to the file that the next launch loads.
        assertTrue(app.getFileStreamPath(screen.getSimpleName() + "_playlist.json").exists());
        reopen();
        // The reopened screen loads the fresh file instead of expanding again, and a SAVE is
        // started too.
        assertTrue(started.containsAll(Arrays.asList("LOAD", "SAVE")));
        assertFalse(started.contains("EXPAND"));
        assertEquals(6, list().getAdapter().getCount());
        // One menu object is kept so that its refresh item's action view can be read before and
        // after the work runs.
        RoboMenu menu = optionsMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // Before run(), EXPAND is still queued, so the item still shows its action view.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        run();
        assertTrue(started.contains("EXPAND"));
        assertNull(menu.findItem(R.id.refresh).getActionView());
    }

    @Test
    public void tapOnRowPlaysIt() throws Exception {
        // Row 1 is the second asset tone, which the title check below expects.
        list().performItemClick(list().getChildAt(1), 1, 1);
        run();
        assertEquals(PlaybackState.Playing, audio.getPlaybackState());
        assertEquals("Tone 660 Hz", text(R.id.track_title));
        assertFalse(shown(R.id.play));
        assertTrue(shown(R.id.pause));
        // 3100 ms of looper time is shown as "0:03", so the part-second is dropped.
        idleFor(3100);
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void pauseBlinksTheTimeAndStopButtonAndMenuStop() throws Exception {
        click(R.id.play);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getPlaybackState());
        assertTrue(shown(R.id.play));
        // Half a second after pausing, the time is hidden; half a second later it is back.
        idleFor(500);
        // Radio41222's blinker runs the other way round: on play, not on pause.
        assertEquals(screen == Radio41222.class, shown(R.id.time_current));
        idleFor(500);
        assertTrue(shown(R.id.time_current));
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
        click(R.id.play);
        // Stopping is checked a second time through the options menu, after playback has
        // restarted.
        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getPlaybackState());
    }

    @Test
    public void nextAndPrevious() throws Exception {
        click(R.id.play);
        // From the first asset tone, next moves to the second one.
        click(R.id.next);
        assertEquals("Tone 660 Hz", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Tone 440 Hz", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatToastAndAreKept() throws Exception {
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        // Each click on the repeat box moves on one mode; here the order is current song first,
        // then all songs.
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        assertEquals("Shuffle is off.", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        menu(R.id.shuffle_mode_off);
        menu(R.id.repeat_mode_all);
        // The modes are kept as enum names in preferences named after AudioActivity, whichever
        // screen sets them.
        SharedPreferences prefs = app.getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", 0);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
    }

    @Test
    public void trackInfoOfAssetStreamAndRemoteFileOrNone() throws Exception {
        // Every descriptor-based source (which is how assets are opened) maps to the key "asset",
        // so the metadata below applies to any asset track.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Tone maker");
        ShadowMediaMetadataRetriever.addMetadata("http://localhost:18000/tone-660.mp3",
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "Placeholder tones");
        longPress(0, "Track info");
        assertEquals("Tone maker", dialogText(R.id.artist_text));
        // Each Track info check needs a new screen, since the dialog is prepared only once per
        // screen.
        reopen();
        longPress(2, "Track info");
        // The live title is followed by whitespace and the current song from the station's status,
        // for example "tone-3".
        assertTrue(dialogText(R.id.title_text).matches("Live tones\\s+tone-\\d+"));
        assertTrue(dialogText(R.id.shoutcast_text).contains("Listeners: 0"));
        assertTrue(dialogText(R.id.shoutcast_text).contains("Bitrate: 32 kbps"));
        reopen();
        longPress(3, "Track info");
        assertEquals("Placeholder tones", dialogText(R.id.album_text));
        reopen();
        // Opening dialog 3 directly, without long-pressing a row first, must end in the toast
        // rather than a dialog.
        activity.showDialog(3);
        run();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheTrackText() throws Exception {
        longPress(3, "Share");
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is "Listening to", the row 3 title, and its uri, separated by spaces.
        assertEquals("Listening to Remote tone 660 Hz http://localhost:18000/tone-660.mp3",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoSurvivesRotationAndListPositionIsKept() throws Exception {
        longPress(0, "Track info");
        // recreate() destroys the screen and creates it again with its saved state, as a rotation
        // does; the new activity must then be fetched and its services run.
        controller.recreate();
        activity = controller.get();
        run();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Tone 440 Hz", dialogText(R.id.title_text));
        list().setSelection(2);
        // Idling with no delay runs the pending layout, so the selection is in place before the
        // screen is torn down.
        idleFor(0);
        reopen();
        assertEquals(2, list().getFirstVisiblePosition());
    }
}
