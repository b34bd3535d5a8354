/*
 * Stand-in for the app vendor's cloud REST server, which can't be had here. It serves the paths the
 * app calls, keeping everything in memory (Store), and also the pages and pictures the app loads
 * from that host: site/register (sign-up), help/<lang>, terms, about, pic/<id>, profile/<id>.
 *
 * Start: java -cp <classes>:<gson jar> standin.cloud.CloudServer [--port N] [--seed file.json]
 * (port 0 or none = any free port; it listens on 127.0.0.1 only, prints its base URL, then each request with its values).
 * From a test: CloudServer s = new CloudServer(0).seed(json).start(); s.url(); ... s.stop();
 *
 * The stand-in device reports itself with POST (or GET) device/report, form fields in the app's
 * own names: deviceId (serial), optional username or userId (the account it was paired to; it is
 * bound there when nobody owns it yet), features, version, scode (on/off), battery, is_lost,
 * not_in_alert, device[mac_address], deviceFeverData[KEY]=value, subDevicesFeverData[00][L]=01,
 * subDevicesFeverData[00][timers]=t1,t2, event=ON|OFF (a history record, e.g. a button click).
 * The reply's resData is the device as its owner sees it (what the app last set: plug states in
 * subDevicesFeverData, colour in deviceFeverData), so a device can follow its commands by polling.
 */
package standin.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CloudServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final Store store = new Store();
    private boolean log;

    public CloudServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    /** Users, devices, homes and rooms from JSON text in the app's field names (see seed-example.json and Store.seed). */
    public CloudServer seed(String json) {
        synchronized (store) {
            store.seed(json);
        }
        return this;
    }

    public CloudServer start() {
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL for the app's setting (system property netzhome.server). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = 0;
        String seed = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--seed")) seed = args[i + 1];
            else throw new IllegalArgumentException("usage: CloudServer [--port N] [--seed file.json]");
        }
        CloudServer server = new CloudServer(port);
        server.log = true;
        if (seed != null) server.seed(Files.readString(Path.of(seed)));
        server.start();
        System.out.println("cloud stand-in at " + server.url());
    }

    private void handle(HttpExchange x) throws IOException {
        try {
            String path = x.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, List<String>> params = new LinkedHashMap<>();
            Map<String, Store.Part> files = new HashMap<>();
            form(x.getRequestURI().getRawQuery(), params);
            byte[] body = x.getRequestBody().readAllBytes();
            String type = x.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) multipart(body, type, params, files);
            else form(new String(body, StandardCharsets.UTF_8), params);
            Store.Req q = new Store.Req(params, files);
            int status = 200;
            String contentType = "application/json; charset=utf-8";
            byte[] out;
            synchronized (store) {
                Store.Part pic = store.picture(path);
                if (pic != null) {
                    contentType = pic.type;
                    out = pic.bytes;
                } else if (store.has(path)) {
                    out = store.call(path, q).getBytes(StandardCharsets.UTF_8);
                } else {
                    String html = page(path, q, x.getRequestMethod().equals("POST"));
                    if (html == null) {
                        status = 404;
                        html = "<html><body><p>Not found: " + esc(path) + "</p></body></html>";
                    }
                    contentType = "text/html; charset=utf-8";
                    out = html.getBytes(StandardCharsets.UTF_8);
                }
            }
            if (log) System.out.println(x.getRequestMethod() + " /" + path + " " + params + (files.isEmpty() ? "" : " files " + files.keySet()) + " -> " + status);
            x.getResponseHeaders().set("Content-Type", contentType);
            x.sendResponseHeaders(status, out.length);
            try (OutputStream os = x.getResponseBody()) {
                os.write(out);
            }
        } finally {
            x.close();
        }
    }

    /** The web pages the app opens from this host: sign-up, help, terms and about. */
    private String page(String path, Store.Req q, boolean post) {
        String body;
        if (path.equals("site/register")) {
            String note = "";
            if (post) {
                note = store.register(q.get("username"), q.get("password"), q.get("nickname"));
                if (note.isEmpty()) return html("Account created", "<p>Your account " + esc(q.get("username"))
                        + " is ready. Go back to the app and log in.</p>");
            }
            body = "<p>" + esc(note) + "</p><form method=\"post\">"
                    + "<p><label>E-mail <input name=\"username\" type=\"email\"></label></p>"
                    + "<p><label>Password (6-20 characters) <input name=\"password\" type=\"password\"></label></p>"
                    + "<p><label>Nickname <input name=\"nickname\"></label></p>"
                    + "<p><button type=\"submit\">Sign up</button></p></form>";
            return html("Sign up", body);
        }
        if (path.startsWith("help/")) return html("Help", "<p>User instructions (" + esc(path.substring(5)) + ").</p>");
        if (path.equals("terms")) return html("Terms and conditions", "<p>This is a local test server. No data leaves this machine.</p>");
        if (path.equals("about")) return html("About us", "<p>Smart home app, local test server.</p>");
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** application/x-www-form-urlencoded (and query strings); repeated keys such as id[] keep every value. */
    private static void form(String text, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** multipart/form-data: file parts go to files, plain parts to params. */
    private static void multipart(byte[] body, String type, Map<String, List<String>> params, Map<String, Store.Part> files) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).replaceAll("^\"|\"?(;.*)?$", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, start);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null && fileName != null) {
                Store.Part part = new Store.Part();
                part.bytes = content;
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) part.type = line.substring(13).trim();
                files.put(name, part);
            } else if (name != null) {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }
}
