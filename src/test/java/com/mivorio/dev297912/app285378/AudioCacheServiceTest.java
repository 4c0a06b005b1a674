/*
 * Checks the audio cache service against a local HTTP server. Each test starts the service with an
 * action intent, then runs the worker service it started on a parcelled copy of that intent,
 * pumping loopers until its broadcasts are sent. It then checks the stored file, the cache state
 * for the URL and the last broadcast. Together the tests cover a download followed by delete, an
 * HTML answer refused as an error, and saving the cache table to a file and loading it into a new
 * service.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by the service's actions, broadcasts and extras.
     */
    private static final String APP = "com.mivorio.dev297912.app285378.";
    /**
     * The five bytes served for any non-.html path; the download test compares the stored file
     * with them byte for byte.
     */
    private static final byte[] TONE = {1, 2, 3, 4, 5};
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so tests never clash over a fixed one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .html get an HTML body typed text/html; everything else gets TONE
            // typed audio/mpeg.
            boolean html = exchange.getRequestURI().getPath().endsWith(".html");
            byte[] body = html ? "<html></html>".getBytes() : TONE;
            exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "audio/mpeg");
            // Sends the exact body length, so the client reads a fixed-length response.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Built from the port actually bound, with a trailing slash so tests append a file name.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Starting only queues the worker the cache launches; runStarted must follow to do the work.
     * The intent carries one string extra, named by the prefix.
     */
    private AudioCacheService start(String action, String extra, String value) {
        Intent intent = new Intent(app, AudioCacheService.class).setAction(APP + "AudioCache.action." + action)
                .putExtra(APP + "extra." + extra, value);
        return Robolectric.buildService(AudioCacheService.class, intent).create().startCommand(0, 1).get();
    }

    /** Runs the service the cache started, on a parcelled copy of its intent, as the platform would. */
    private void runStarted(Class<? extends IntentService> serviceClass) {
        Intent started = shadowOf(app).getNextStartedService();
        // Fails if the cache started a different service than the test expects.
        assertEquals(serviceClass.getName(), started.getComponent().getClassName());
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy must be told which class loader to use before its extras are read, or
        // app-defined parcelled values in them cannot be rebuilt.
        copy.setExtrasClassLoader(getClass().getClassLoader());
        parcel.recycle();
        Robolectric.buildService(serviceClass, copy).create().startCommand(0, 1);
        // The worker handles its intent on its own looper, so every looper is idled, then the main
        // one, so broadcasts posted back are delivered before the asserts.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws if nothing was broadcast.
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void downloadStoresTheFileAndDeleteRemovesIt() throws Exception {
        String url = base + "tone.mp3";
        AudioCacheService cache = start("DOWNLOAD", "FROM_URI", url);
        runStarted(FileDownloader.class);

        File file = new File(cache.getPath(url));
        assertArrayEquals(TONE, Files.readAllBytes(file.toPath()));
        assertEquals(CacheState.DOWNLOADED, cache.getState(url));
        assertEquals(APP + "AudioCache.broadcast.DOWNLOADED", lastBroadcast().getAction());
        assertEquals(file.getAbsolutePath(), lastBroadcast().getStringExtra(APP + "extra.TO_PATH"));

        // Makes any AsyncTask started by the delete run at once on this thread; the idle below
        // then delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Uses start id 2 because the service already handled id 1.
        cache.onStartCommand(new Intent(APP + "AudioCache.action.DELETE").putExtra(APP + "extra.FROM_URI", url), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        // Deleting returns the URL to READY rather than removing its entry.
        assertEquals(CacheState.READY, cache.getState(url));
        assertEquals(APP + "AudioCache.broadcast.DELETED", lastBroadcast().getAction());
    }

    @Test
    public void htmlAnswerEndsInError() {
        String url = base + "page.html";
        AudioCacheService cache = start("DOWNLOAD", "FROM_URI", url);
        runStarted(FileDownloader.class);

        // An HTML answer leaves the state at ERROR and no file at the path the cache would use.
        assertEquals(CacheState.ERROR, cache.getState(url));
        assertFalse(new File(cache.getPath(url)).exists());
        Intent error = lastBroadcast();
        assertEquals(APP + "AudioCache.broadcast.ERROR", error.getAction());
        assertEquals(url, error.getStringExtra(APP + "extra.FILE"));
        assertEquals("Unacceptable content-type.", error.getStringExtra(APP + "extra.ERROR_MESSAGE"));
    }

    @Test
    public void cacheIsSavedAndLoadedAgain() {
        String url = base + "tone.mp3";
        // Loading before anything has been saved must still end in LOADED.
        AudioCacheService first = start("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertEquals(APP + "AudioCache.broadcast.LOADED", lastBroadcast().getAction());
        // Entries are set directly, without a download, so only the save and load path is under
        // test.
        first.setItem(url, CacheState.DOWNLOADED);
        first.setBoolean(url, true);
        first.onStartCommand(new Intent(APP + "AudioCache.action.SAVE_CACHE").putExtra(APP + "extra.FILENAME", "test_cache.dat"), 0, 2);
        runStarted(AudioCacheSaver.class);
        assertEquals(APP + "AudioCache.broadcast.SAVED", lastBroadcast().getAction());

        // A second service built from scratch reads the same file, so its answers for url show the
        // round trip kept both values.
        AudioCacheService second = start("LOAD_CACHE", "FILENAME", "test_cache.dat");
        runStarted(AudioCacheLoader.class);
        assertEquals(CacheState.DOWNLOADED, second.getState(url));
        assertEquals(true, second.exists(url));
    }
}
