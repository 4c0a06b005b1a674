package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the internet radio stations the app's track data names (the real ones can't be
 * had): a SHOUTcast v1 server on localhost. It serves
 * <ul>
 * <li>{@code /stream}: the live stream, the .mp3 files of {@code stubs/station/files/} in turn,
 * looped and paced at their bitrate on one station clock;</li>
 * <li>{@code /7.html}: the SHOUTcast v1 status page, {@code current listeners,status,peak,max,
 * unique,bitrate,song title}, from the connected stream listeners and the file now streamed;</li>
 * <li>any other path: that file of {@code stubs/station/files/}, with a content type by its
 * extension and a Content-Length: remote audio files, and remote lists such as
 * {@code tones.xml}, the XML list that PlaylistBuilder expands (its entries name this station
 * on the default port 18000).</li>
 * </ul>
 * Run from the project root: {@code java stubs/station/Station.java PORT}; tests call
 * {@link #start(int)} and {@link #stop()}.
 */
public final class Station {

    /** The tones are encoded at 32 kbps CBR; the stream is paced at that rate. */
    static final int BITRATE = 32;
    static final int MAX_LISTENERS = 32;
    static final Path FILES = Path.of("stubs", "station", "files");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final long startMillis = System.currentTimeMillis();
    private final List<String> names = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private final byte[] audio;
    private final List<InetAddress> listeners = new ArrayList<>();
    private int peakListeners;

    private Station(int port) throws IOException {
        List<Path> files = new ArrayList<>();
        try (var list = Files.list(FILES)) {
            list.filter(p -> p.toString().endsWith(".mp3")).sorted().forEach(files::add);
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (Path file : files) {
            names.add(file.getFileName().toString().replaceFirst("\\.mp3$", ""));
            starts.add(all.size());
            all.write(Files.readAllBytes(file));
        }
        audio = all.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static Station start(int port) throws IOException {
        return new Station(port);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        Station station = start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(station::stop));
        System.out.println("Station on http://localhost:" + args[0] + "/stream (Ctrl-C stops it)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/stream")) {
                stream(exchange);
            } else if (path.equals("/7.html")) {
                send(exchange, "text/html", status().getBytes(StandardCharsets.UTF_8));
            } else {
                Path file = FILES.resolve(path.substring(1)).normalize();
                if (file.startsWith(FILES) && Files.isRegularFile(file)) {
                    send(exchange, contentType(file.toString()), Files.readAllBytes(file));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    static String contentType(String name) {
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "mp3": return "audio/mpeg";
            case "xml": return "application/xml";
            default: return "application/octet-stream";
        }
    }

    /** Bytes the station has broadcast since it started (the station clock). */
    private long position() {
        return (System.currentTimeMillis() - startMillis) * BITRATE * 125 / 1000;
    }

    private synchronized String status() {
        int offset = (int) (position() % audio.length);
        int now = 0;
        while (now + 1 < starts.size() && starts.get(now + 1) <= offset) {
            now++;
        }
        return "<html><body>" + listeners.size() + ",1," + peakListeners + "," + MAX_LISTENERS + ","
                + new HashSet<>(listeners).size() + "," + BITRATE + "," + names.get(now) + "</body></html>";
    }

    private void stream(HttpExchange exchange) throws IOException {
        InetAddress address = exchange.getRemoteAddress().getAddress();
        synchronized (this) {
            listeners.add(address);
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            // A second of audio goes out at once so that a player starts without waiting.
            long sent = position() - BITRATE * 125;
            while (!Thread.currentThread().isInterrupted()) {
                long target = position();
                while (sent < target) {
                    int offset = (int) Math.floorMod(sent, (long) audio.length);
                    int length = (int) Math.min(target - sent, audio.length - offset);
                    out.write(audio, offset, length);
                    sent += length;
                }
                out.flush();
                Thread.sleep(200);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                listeners.remove(address);
            }
        }
    }
}
