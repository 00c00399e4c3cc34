package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's own servers (account, user, billing, push, MBI upload) and for the
 * Naver Cafe API: a small in-process HTTP server on this machine, at the port the manifest's
 * settings name. Every answer is computed from the request and from what the server has stored.
 * Each part of the SDK adds its endpoints in a class of its own, registered in {@link #start()}.
 */
public class StandInServer {

    /** The port of every URL in src/main/AndroidManifest.xml. */
    public static final int PORT = 18765;

    /** One endpoint: answers a request with a body (a JSONObject, a String or bytes). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** An error status with its body. */
    public static class HttpError extends Exception {
        final int status;

        public HttpError(int status, String body) {
            super(body);
            this.status = status;
        }
    }

    /** What the server received. */
    public static class Request {
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final byte[] bytes;

        Request(String path, String query, byte[] bytes) {
            this.path = path;
            this.bytes = bytes;
            parseForm(query, this.query);
        }

        public String body() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        /** The body as JSON. */
        public JSONObject json() throws Exception {
            return new JSONObject(body());
        }

        /** The body as form fields. */
        public Map<String, String> form() {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(body(), form);
            return form;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        private static void parseForm(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
    }

    private static StandInServer instance;

    private final HttpServer server;
    private final Map<String, Endpoint> routes = new HashMap<>();
    /** Every request received, oldest first. */
    public final List<Request> received = Collections.synchronizedList(new ArrayList<>());

    public final CoreEndpoints core = new CoreEndpoints();
    public final MbiEndpoints mbi = new MbiEndpoints();
    public final PushEndpoints push = new PushEndpoints();
    public final CafeEndpoints cafe = new CafeEndpoints();
    public final AccountEndpoints account = new AccountEndpoints();
    public final EmailEndpoints email = new EmailEndpoints(account);
    public final PayEndpoints pay = new PayEndpoints();

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", this::serve);
        core.register(this);
        mbi.register(this);
        push.register(this);
        cafe.register(this);
        account.register(this);
        email.register(this);
        pay.register(this);
        server.start();
        System.out.println("[stand-in server] listening on http://127.0.0.1:" + PORT);
    }

    /** Starts the server once in this process and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            instance = new StandInServer();
        }
        return instance;
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** The requests received at a path, oldest first. */
    public List<Request> receivedAt(String path) {
        List<Request> at = new ArrayList<>();
        synchronized (received) {
            for (Request request : received) {
                if (request.path.equals(path)) {
                    at.add(request);
                }
            }
        }
        return at;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Request request = new Request(path, exchange.getRequestURI().getRawQuery(), readAll(exchange.getRequestBody()));
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        received.add(request);
        int status = 200;
        byte[] out;
        try {
            Endpoint endpoint = routes.get(path);
            if (endpoint == null) {
                throw new HttpError(404, "no endpoint " + path);
            }
            Object answer = endpoint.handle(request);
            out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
        } catch (HttpError e) {
            status = e.status;
            out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        String shown = request.header("content-type") != null && request.header("content-type").startsWith("multipart/")
                ? request.bytes.length + " bytes" : request.body();
        System.out.println("[stand-in server] " + path + " " + shown + " -> " + status);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
