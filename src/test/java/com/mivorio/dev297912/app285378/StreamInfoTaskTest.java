/*
 * Tests StreamInfoTask's parsing of a stream status page directly, and its network lookup against
 * a local server built on the JDK's com.sun.net.httpserver. lookUp waits on the task's future,
 * then idles the main looper so the callback runs and stores the result in received.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamInfoTaskTest {
    /**
     * Set only by the task's callback, after the main looper has been idled.
     */
    private StreamMetadata received;

    private void lookUp(String streamUrl) throws Exception {
        StreamInfoTask task = new StreamInfoTask(metadata -> received = metadata);
        // The timed get bounds the wait at ten seconds; the result itself arrives through the
        // callback, not the future.
        task.execute(streamUrl).get(10, TimeUnit.SECONDS);
        // The callback is posted to the main looper after the background work, so received stays
        // unset until this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void parsesTheStatusLine() {
        // The body holds seven comma-separated fields: current listeners, status, peak, max,
        // unique, bitrate and title.
        StreamMetadata m = StreamInfoTask.parseStatus("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\">"
                + "</head><body>12,1,40,100,10,128,Artist - Title</body></html>");
        assertEquals("12 1 40 100 10 128 Artist - Title", m.getCurrentListeners() + " " + m.getStreamStatus()
                + " " + m.getPeakListeners() + " " + m.getMaxListeners() + " " + m.getUniqueListeners()
                + " " + m.getBitrate() + " " + m.getSongTitle());
        // Only the first six commas split fields; the title keeps its own commas.
        assertEquals("Song, Part 2, Live", StreamInfoTask.parseStatus("<body>1,1,1,1,1,64,Song, Part 2, Live</body>").getSongTitle());
        // An empty last field gives an empty title, and status 0 is read as it is.
        StreamMetadata offline = StreamInfoTask.parseStatus("<body>0,0,3,100,0,0,</body>");
        assertEquals(0, offline.getStreamStatus());
        assertEquals("", offline.getSongTitle());
        // Input with no body gives the shared empty instance itself; assertSame checks identity.
        assertSame(StreamMetadata.empty(), StreamInfoTask.parseStatus("ICY 200 OK"));
        // Non-numeric fields also give the shared empty instance.
        assertSame(StreamMetadata.empty(), StreamInfoTask.parseStatus("<body>a,b,c,d,e,f,g</body>"));
    }

    @Test
    public void lookupFetchesSevenHtmlFromTheStreamHost() throws Exception {
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html answers, while the lookup is given ".../stream", so the task must ask for
        // /7.html on the same host and port.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<body>5,1,9,50,4,96,Band - Song, Live</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            lookUp("http://127.0.0.1:" + server.getAddress().getPort() + "/stream");
        } finally {
            server.stop(0);
        }
        assertEquals("Band - Song, Live", received.getSongTitle());
        assertEquals(96, received.getBitrate());
    }

    @Test
    public void failedLookupDeliversTheEmptyValue() throws Exception {
        int port;
        // The port is reserved and then released, so nothing is listening on it and the connection
        // fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        lookUp("http://127.0.0.1:" + port + "/stream");
        // A failed lookup delivers the shared empty instance, not null.
        assertSame(StreamMetadata.empty(), received);
    }
}
