// Stand-in for the app's API server, NOT the real server: a small local
// replacement with in-memory state (see Store.java) for running and testing the app here.
// This file: HTTP transport, the {err, msg, data} envelope, request parsing (JSON, form, multipart)
// and the static things the seed data links to (images, uploaded files, small HTML pages, the download).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {
    private static final int MAX_BODY = 8 * 1024 * 1024;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer s = new ApiServer(port).start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + s.port() + "/api");
    }

    /** Binds 127.0.0.1:port (0 = a free port) and seeds the state; call start() to serve. */
    public ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store("http://127.0.0.1:" + http.getAddress().getPort());
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    public ApiServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For tests: the SMS code currently valid (unused, under 10 min old) for this mobile, or null. */
    public String lastSmsCode(String mobile) {
        return store.lastSmsCode(mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/") && path.endsWith(".html")) {
                api(ex, path.substring(4, path.length() - 5));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (path.startsWith("/files/") && store.file(path) != null) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", store.file(path));
            } else if (path.startsWith("/download/") && path.endsWith(".apk")) {
                send(ex, 200, "application/vnd.android.package-archive",
                        ("Stand-in download of the app, version " + Store.VERSION + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/h5/") && store.html(path) != null) {
                send(ex, 200, "text/html; charset=utf-8", store.html(path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        byte[] body = readBody(ex.getRequestBody());
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        Multipart upload = null;
        try {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body == null) {
                throw new Store.ApiError(1, "请求过大");
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                upload = new Multipart(body, type, p);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        JsonElement v = e.getValue();
                        if (!v.isJsonNull()) p.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                    }
                } else if (!text.isEmpty()) {
                    parseForm(text, p);
                }
            }
            Object data = upload != null && path.equals("/public_api/upload_img")
                    ? store.upload(p, upload.fileName, upload.fileBytes)
                    : store.call(path, p);
            Store.Reply r = data instanceof Store.Reply ? (Store.Reply) data : new Store.Reply("success", data);
            env.put("err", 0);
            env.put("msg", r.msg);
            if (r.data != null) env.put("data", r.data);
        } catch (Store.ApiError e) {
            env.put("err", e.err);
            env.put("msg", e.getMessage());
        } catch (RuntimeException e) {
            env.put("err", 1);
            env.put("msg", "请求格式错误");
        }
        System.out.println("[ApiServer] " + ex.getRequestMethod() + " " + path + " -> err " + env.get("err")
                + (Integer.valueOf(0).equals(env.get("err")) ? "" : " " + env.get("msg")));
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
            if (out.size() > MAX_BODY) return null;
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** multipart/form-data: text fields go into the params, the part named "file" is kept as bytes. */
    private static final class Multipart {
        String fileName;
        byte[] fileBytes;

        Multipart(byte[] body, String contentType, Map<String, String> fields) {
            int b = contentType.indexOf("boundary=");
            if (b < 0) throw new Store.ApiError(1, "上传格式错误");
            String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 2 > body.length || (body[start] == '-' && body[start + 1] == '-')) break;
                start += 2; // CRLF after the boundary line
                int next = indexOf(body, delim, start);
                if (next < 0) break;
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd < 0 || headEnd > next) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int dataStart = headEnd + 4, dataEnd = next - 2; // CRLF before the next boundary
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (filename != null && "file".equals(name)) {
                    fileName = filename;
                    fileBytes = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
                } else if (name != null) {
                    fields.put(name, new String(body, dataStart, Math.max(0, dataEnd - dataStart), StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attr(String head, String key) {
            for (String part : head.split(";|\r\n")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] a, byte[] n, int from) {
            outer:
            for (int i = from; i <= a.length - n.length; i++) {
                for (int j = 0; j < n.length; j++) if (a[i + j] != n[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    /** A 64x64 PNG of one colour chosen from the name, written by hand (no AWT needed). */
    private final Map<String, byte[]> pngs = new java.util.concurrent.ConcurrentHashMap<>();

    private byte[] png(String name) {
        return pngs.computeIfAbsent(name, n -> {
            int h = n.hashCode(), size = 64;
            byte r = (byte) (90 + (h & 0x7f)), g = (byte) (90 + ((h >> 8) & 0x7f)), bl = (byte) (90 + ((h >> 16) & 0x7f));
            byte[] raw = new byte[size * (1 + size * 3)];
            for (int y = 0, i = 0; y < size; y++) {
                raw[i++] = 0;
                for (int x = 0; x < size; x++) { raw[i++] = r; raw[i++] = g; raw[i++] = bl; }
            }
            Deflater d = new Deflater();
            d.setInput(raw);
            d.finish();
            byte[] buf = new byte[raw.length + 64];
            byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", idat);
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24); out.write(v >>> 16); out.write(v >>> 8); out.write(v);
    }
}
