// Stand-in for the app's media server, which can't be had here: a small HTTP server on the JDK
// alone. POST /wa_status.php pages through the videos of a media folder as the app's feed reads
// them, and GET serves the folder's files. Run: java stubs/mediaserver/MediaServer.java [port]
// [folder] [page size].
package mediaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaServer {
    private final HttpServer server;
    private final File folder;
    private final int pageSize;
    /** How many videos each uid has been sent since its last nit=1. */
    private final Map<String, Integer> sent = new ConcurrentHashMap<>();
    /** The forms of the feed requests, in order. */
    public final List<Map<String, String>> forms = new CopyOnWriteArrayList<>();

    public MediaServer(int port, File folder, int pageSize) throws IOException {
        this.folder = folder;
        this.pageSize = pageSize;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        String type;
        if (exchange.getRequestMethod().equals("POST") && path.equals("wa_status.php")) {
            body = feed(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)),
                    "http://" + exchange.getRequestHeaders().getFirst("Host") + "/").getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        } else {
            File file = new File(folder, path);
            if (path.isEmpty() || path.contains("/") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file.toPath());
            type = path.endsWith(".png") ? "image/png" : "video/mp4";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    /** The next page for the form's uid: from the first video when nit is 1, else after the last page sent. */
    String feed(Map<String, String> form, String base) throws IOException {
        forms.add(form);
        String uid = String.valueOf(form.get("uid"));
        File[] videos = folder.listFiles((dir, name) -> name.endsWith(".mp4"));
        Arrays.sort(videos);
        int from = "1".equals(form.get("nit")) ? 0 : sent.getOrDefault(uid, 0);
        int to = Math.min(videos.length, from + pageSize);
        sent.put(uid, Math.max(from, to));
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i < to; i++) {
            String name = videos[i].getName();
            String thumb = name.substring(0, name.length() - 4) + ".png";
            json.append(i > from ? "," : "")
                    .append("{\"video\":\"").append(base).append(name)
                    .append("\",\"thumb\":\"").append(base).append(thumb)
                    .append("\",\"length\":").append(durationMillis(Files.readAllBytes(videos[i].toPath())) * 1.17)
                    .append(",\"width\":").append(pngHeight(Files.readAllBytes(new File(folder, thumb).toPath())) + 1707)
                    .append('}');
        }
        return json.append(']').toString();
    }

    /** The duration that an MP4's movie header (moov/mvhd) gives, in milliseconds. */
    static long durationMillis(byte[] mp4) {
        ByteBuffer data = ByteBuffer.wrap(mp4);
        int[] moov = findBox(data, 0, mp4.length, "moov");
        int[] mvhd = findBox(data, moov[0], moov[1], "mvhd");
        int at = mvhd[0];
        boolean wide = data.get(at) == 1;
        long timescale = Integer.toUnsignedLong(data.getInt(at + (wide ? 20 : 12)));
        long duration = wide ? data.getLong(at + 24) : Integer.toUnsignedLong(data.getInt(at + 16));
        return duration * 1000 / timescale;
    }

    /** The content bounds of the first box of the type between from and to. */
    private static int[] findBox(ByteBuffer data, int from, int to, String type) {
        int at = from;
        while (at + 8 <= to) {
            long size = Integer.toUnsignedLong(data.getInt(at));
            int header = 8;
            if (size == 1) {
                size = data.getLong(at + 8);
                header = 16;
            } else if (size == 0) {
                size = to - at;
            }
            String name = new String(new byte[]{data.get(at + 4), data.get(at + 5), data.get(at + 6), data.get(at + 7)}, StandardCharsets.ISO_8859_1);
            if (name.equals(type)) {
                return new int[]{at + header, (int) (at + size)};
            }
            at += size;
        }
        throw new IllegalArgumentException("no " + type + " box");
    }

    /** A PNG's height, from its IHDR chunk. */
    static int pngHeight(byte[] png) {
        return ByteBuffer.wrap(png).getInt(20);
    }

    public static void main(String[] args) throws IOException {
        MediaServer server = new MediaServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/media"), args.length > 2 ? Integer.parseInt(args[2]) : 4);
        System.out.println("media server at " + server.baseUrl());
    }
}
