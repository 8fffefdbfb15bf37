/*
 * Stand-in for the ad server of com.cydelor.ad (and a plain file server for the in-house video ads):
 * a small HTTP server that answers every request from the files of one folder. No ad logic.
 *
 * Start:  java stubs/adserver/AdServer.java <folder> [port]      (port 8090 by default, on 127.0.0.1)
 *
 * Mapping of a request to a file (the query string is ignored, the method does not matter):
 *   /a/b/c  ->  <folder>/a/b/c            when that file exists (any type: .json, .xml VAST, .mp4, .png, ...)
 *           ->  <folder>/a/b/c.json       otherwise, when that exists
 *           ->  404 {"code":404,"data":null}
 * The type follows the file's extension (json, xml, mp4, webm, 3gp, png, jpg, gif, html, txt, else
 * octet-stream); a "Range: bytes=a-b" request gets 206 with that part, so video players can seek.
 * Each request is printed on stdout, with the body of a POST (e.g. an error report).
 *
 * The ad SDK's four calls (com.cydelor.ad.server.AdApi) therefore read:
 *   GET  /ad/apicode?pkg=..                       -> <folder>/ad/apicode.json  {"code":200,"data":"<api code>"}
 *   GET  /ad/config?lang=..&versionCode=..&pkg=..&channel=..&installTime=..&apiCode=..
 *                                                 -> <folder>/ad/config.json   {"code":200,"data":[slot, ...]}
 *   GET  /ad/switch?pkg=..                        -> <folder>/ad/switch.json   {"code":200,"data":[switch, ...]}
 *   POST /ad/error  (form: type, slotKey, ...)    -> <folder>/ad/error.json    {"code":200,"data":"ok"}
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    private static final Map<String, String> TYPES = Map.ofEntries(
            Map.entry("json", "application/json; charset=utf-8"), Map.entry("xml", "application/xml; charset=utf-8"),
            Map.entry("mp4", "video/mp4"), Map.entry("webm", "video/webm"), Map.entry("3gp", "video/3gpp"),
            Map.entry("png", "image/png"), Map.entry("jpg", "image/jpeg"), Map.entry("jpeg", "image/jpeg"),
            Map.entry("gif", "image/gif"), Map.entry("html", "text/html; charset=utf-8"),
            Map.entry("txt", "text/plain; charset=utf-8"));
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java stubs/adserver/AdServer.java <folder> [port]");
            System.exit(2);
        }
        Path root = Paths.get(args[0]).toAbsolutePath().normalize();
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8090;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(root, ex);
            } catch (IOException | RuntimeException e) {
                System.out.println("error: " + e);
            } finally {
                ex.close();
            }
        });
        server.start();
        System.out.println("ad server on http://127.0.0.1:" + port + "/ serving " + root);
    }

    /** The file a request path maps to, or null (never outside the root). */
    static Path resolve(Path root, String path) {
        Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!p.startsWith(root)) return null;
        if (Files.isRegularFile(p)) return p;
        Path json = Paths.get(p + ".json");
        return Files.isRegularFile(json) ? json : null;
    }

    private static void handle(Path root, HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : "  body: " + body));
        Path file = resolve(root, ex.getRequestURI().getPath());
        if (file == null) {
            byte[] msg = "{\"code\":404,\"data\":null}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", TYPES.get("json"));
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            return;
        }
        String name = file.getFileName().toString();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        ex.getResponseHeaders().set("Content-Type", TYPES.getOrDefault(ext, "application/octet-stream"));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long size = Files.size(file), from = 0, to = size - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        int status = 200;
        if (m != null && m.matches() && size > 0) {
            if (m.group(1).isEmpty()) {
                from = Math.max(0, size - Long.parseLong(m.group(2)));
            } else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
        }
        long len = Math.max(0, to - from + 1);
        ex.sendResponseHeaders(status, len == 0 ? -1 : len);
        try (RandomAccessFile in = new RandomAccessFile(file.toFile(), "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (len > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, len));
                if (n < 0) break;
                out.write(buf, 0, n);
                len -= n;
            }
        }
    }
}
