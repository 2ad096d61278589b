/*
 * Stand-in for the app's API server (the real one can't be had): a plain JDK HTTP server on a
 * loopback port. Every path answers the envelope {"err_code": "0", "msg": ..., "data": ...} from
 * the in-memory Store, seeded from the data files in stub/ on the class path. Areas add their
 * paths through route(); only the paths and fields the app uses are served.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    /** What one path answers: the data of the envelope, or an ApiError. */
    public interface Route {
        Object handle(Request request) throws Exception;
    }

    /** A refusal with the server's code and message. */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * An answer whose fields stand at the top of the envelope beside err_code and msg, instead of
     * under data (the form of the sound upload's answer, which the app reads as text).
     */
    public static class Flat {
        final JSONObject fields;

        public Flat(JSONObject fields) {
            this.fields = fields;
        }
    }

    /** The form fields of a request; uploaded files are kept in files. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, File> files = new HashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A field the path can't do without. */
        public String need(String name) throws ApiError {
            String value = param(name);
            if (value.isEmpty()) {
                throw new ApiError(10002, "缺少参数 " + name);
            }
            return value;
        }

        public int intParam(String name, int defValue) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
    }

    public final Store store = new Store();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newFixedThreadPool(4);
    private final File uploads;

    private ApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(workers);
        http.createContext("/", this::serve);
        uploads = Files.createTempDirectory("stub-uploads").toFile();
        Routes.registerAll(this);
    }

    /** Starts a server with fresh state from the seed files. */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.http.start();
        server.store.root = server.url();
        return server;
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    /** The root that the app's "tallelio.server" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Serves a path; each path has one owner, so a second one is refused. */
    public void route(String path, Route route) {
        if (routes.put(path, route) != null) {
            throw new IllegalStateException("path served twice: " + path);
        }
    }

    /** The URL under which a stored upload is served. */
    public String fileUrl(File file) {
        return url() + "files/" + file.getName();
    }

    /** Saves an uploaded field's file and gives its URL. */
    public String keep(Request request, String field) throws ApiError {
        File file = request.files.get(field);
        if (file == null) {
            throw new ApiError(10002, "缺少文件 " + field);
        }
        return fileUrl(file);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(uploads, path.substring("/files/".length()));
                byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : Store.seedFile(path.substring(7));
                send(exchange, body == null ? 404 : 200, body == null ? new byte[0] : body, "application/octet-stream");
                return;
            }
            Request request = read(exchange, path);
            String name = path.startsWith("/v1/") ? path.substring(4) : path.substring(1);
            JSONObject envelope = new JSONObject();
            String body;
            try {
                Route route = routes.get(name);
                if (route == null) {
                    throw new ApiError(404, "没有这个接口 " + name);
                }
                if (path.startsWith("/v1/") && !Routes.TOKEN_PATH.equals(name)) {
                    store.checkToken(request.param("access_token"));
                }
                // The answer is written out under the lock too: it may hold the store's own objects.
                synchronized (store) {
                    Object data = route.handle(request);
                    envelope.put("err_code", "0").put("msg", "ok");
                    if (data instanceof Flat) {
                        JSONObject fields = ((Flat) data).fields;
                        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            envelope.put(key, fields.get(key));
                        }
                    } else {
                        envelope.put("data", data == null ? new JSONObject() : data);
                    }
                    body = envelope.toString();
                }
            } catch (ApiError e) {
                envelope.put("err_code", String.valueOf(e.code)).put("msg", e.getMessage());
                body = envelope.toString();
            }
            send(exchange, 200, body.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Request read(HttpExchange exchange, String path) throws IOException {
        Request request = new Request(path);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            parseForm(query, request.params);
        }
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), request.params);
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> params) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** Splits a multipart body at its boundary into fields and files. */
    private void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
        byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, mark, 0);
        while (start >= 0) {
            int partStart = start + mark.length + 2;
            int next = indexOf(body, mark, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = between(headers, "name=\"", "\"");
            String fileName = between(headers, "filename=\"", "\"");
            if (fileName != null) {
                int dot = fileName.lastIndexOf('.');
                File file = new File(uploads, UUID.randomUUID() + (dot < 0 ? "" : fileName.substring(dot)));
                Files.write(file.toPath(), content);
                request.files.put(name, file);
            } else if (name != null) {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String between(String text, String from, String to) {
        int i = text.indexOf(from);
        return i < 0 ? null : text.substring(i + from.length(), text.indexOf(to, i + from.length()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}
