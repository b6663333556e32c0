package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/**
 * Stand-in for the shop-platform server (HTTP, port 80) and the card payment host (HTTPS, port 443),
 * for runs and tests on one machine. Every answer is computed from the files in the data folder
 * (system property standin.data, default stubs/data) and the request; state lives in memory for one
 * run. Host names reach it through a hosts file (-Djdk.net.hosts.file=stubs/hosts).
 * Alone: java -cp <classes>:<gson> standin.StandInServer (as root, from the project root).
 */
public class StandInServer implements HttpHandler {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    // images never change: one fixed Last-Modified, except those made anew under /live/, which have none
    private static final long IMAGES_MODIFIED = 1420070400L;

    private static HttpServer http;
    private static HttpsServer https;
    private static ShopApi shopApi;
    private static CardHost cardHost;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server: http://127.0.0.1:80, https://127.0.0.1:443");
    }

    /**
     * Starts both listeners once per JVM; later calls do nothing.
     */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        ShopData data = new ShopData(System.getProperty("standin.data", "stubs/data"));
        cardHost = new CardHost(data);
        shopApi = new ShopApi(data, cardHost);
        StandInServer handler = new StandInServer();
        InetSocketAddress any = new InetSocketAddress("127.0.0.1", 80);
        http = HttpServer.create(any, 0);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", handler);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        } catch (Exception e) {
            // the shop server still runs; card payments then fail as on a broken network
            System.err.println("stand-in: no HTTPS listener: " + e);
            https = null;
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    /**
     * For tests only: how the card host answers the next charges (DECLINE by default).
     */
    public static void setCardMode(CardHost.Mode mode) {
        CardHost.setMode(mode);
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            String path = request.path;
            if (path.startsWith("/user/api/") || path.startsWith("/maps/")) {
                if ("/user/api/shop".equals(path)) {
                    shopApi.answerShop(request);
                } else {
                    JsonElement answer = shopApi.answer(request);
                    request.sendJson(answer == null ? 404 : 200, answer == null ? error("Неизвестный запрос " + path) : answer);
                }
            } else if (path.startsWith("/payments/") || path.equals("/acs")) {
                cardHost.answer(request);
            } else if (path.startsWith("/loyalty/")) {
                shopApi.answerLoyalty(request);
            } else if (path.matches(".*\\.(png|jpg|jpeg|gif)$")) {
                answerImage(request);
            } else {
                request.sendJson(404, error("Не найдено: " + path));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                byte[] body = GSON.toJson(error(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(500, body.length);
                exchange.getResponseBody().write(body);
            } catch (IOException ignored) {
                // the headers were already sent
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * A solid square PNG; its colour comes from a hash of the path, its size from the name
     * (_thumb, _small, _preview or full).
     */
    private void answerImage(Request request) throws IOException {
        if (request.notModifiedSince(IMAGES_MODIFIED)) {
            request.sendEmpty(304, IMAGES_MODIFIED);
            return;
        }
        String path = request.path;
        int size = path.contains("_thumb") ? 64 : path.contains("_small") ? 120 : path.contains("_preview") ? 240 : 400;
        int hash = path.hashCode();
        Color color = Color.getHSBColor((hash & 0xffff) / 65535f, 0.45f + ((hash >>> 16) & 0xff) / 1020f, 0.85f);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        if (!path.startsWith("/live/")) {
            request.exchange.getResponseHeaders().set("Last-Modified", httpDate(IMAGES_MODIFIED));
        }
        request.send(200, "image/png", out.toByteArray());
    }

    // ---- JSON helpers shared by the answers

    static JsonObject error(String text) {
        return obj("error", text);
    }

    /**
     * An object from key, value pairs; values are JsonElements, strings, numbers, booleans or null.
     */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return o;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        return new JsonPrimitive(value.toString());
    }

    static JsonArray array(Iterable<? extends JsonElement> elements) {
        JsonArray a = new JsonArray();
        for (JsonElement e : elements) {
            a.add(e);
        }
        return a;
    }

    /**
     * A member as a string, or null when it is absent or JSON null.
     */
    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String httpDate(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(seconds * 1000));
    }

    /**
     * One request: the query and body parameters merged (a JSON object body also stays whole).
     */
    static class Request {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<String, String>();
        final JsonObject body;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery());
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JsonObject parsed = null;
            if (text.startsWith("{")) {
                parsed = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : parsed.entrySet()) {
                    if (e.getValue().isJsonPrimitive() && !params.containsKey(e.getKey())) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else if (text.contains("=")) {
                parseForm(text);
            }
            body = parsed;
        }

        private void parseForm(String form) {
            if (form == null) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /**
         * A parameter, or null when absent, empty or the text "null".
         */
        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() || "null".equals(value) ? null : value;
        }

        int intParam(String name, int fallback) {
            try {
                return param(name) == null ? fallback : (int) Double.parseDouble(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        boolean notModifiedSince(long modifiedSeconds) {
            String since = header("If-Modified-Since");
            if (since == null) {
                return false;
            }
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                return format.parse(since).getTime() / 1000 >= modifiedSeconds;
            } catch (java.text.ParseException e) {
                return false;
            }
        }

        void sendJson(int status, JsonElement answer) throws IOException {
            send(status, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }

        void sendHtml(int status, String html) throws IOException {
            send(status, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        }

        void sendEmpty(int status, long modifiedSeconds) throws IOException {
            exchange.getResponseHeaders().set("Last-Modified", httpDate(modifiedSeconds));
            exchange.sendResponseHeaders(status, -1);
        }

        void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
