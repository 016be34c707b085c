// Stands in for the app's backend server (at Config.APP_BASE_URL), keeping its state in memory (BackendState,
// seeded from seed.json). Also serves the web pages (WEB_BASE_URL), the picture storage (PictureStorage: uploads at
// uploadUrl(), pictures at PIC_BASE_URL, placeholders for the seed's own) and an app-update download, all on one
// local port.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {

    private static final String DOWNLOAD_PATH = "/download/app-update.apk";

    private static final String INDEX_HTML = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>页面</title></head>\n"
            + "<body><h1 id=\"title\"></h1><p id=\"text\"></p>\n<script>\n"
            + "var pages = {\n"
            + "  '/agreement': ['用户协议', '使用本应用即表示您同意本协议的全部条款。'],\n"
            + "  '/about': ['关于我们', '记录宝贝成长的每一天。'],\n"
            + "  '/taskDesc': ['任务类型说明', '连续型任务：每天点亮一次，连续完成目标天数。累计型任务：累计点亮达到目标次数。'],\n"
            + "  '/apply': ['申请开通', '请联系幼儿园老师为您开通账号。']\n"
            + "};\n"
            + "function show() {\n"
            + "  var route = location.hash.replace(/^#/, '').split('?')[0];\n"
            + "  var page = pages[route] || ['首页', ''];\n"
            + "  document.title = page[0];\n"
            + "  document.getElementById('title').textContent = page[0];\n"
            + "  document.getElementById('text').textContent = page[1];\n"
            + "}\n"
            + "window.onhashchange = show;\nshow();\n</script></body></html>\n";

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendState state;
    private final PictureStorage storage = new PictureStorage();
    private final String root;
    private final byte[] download;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Map<String, byte[]> pngCache = new ConcurrentHashMap<>();

    private BackendServer(HttpServer server, ExecutorService executor, JsonObject seed) {
        this.server = server;
        this.executor = executor;
        this.root = "http://127.0.0.1:" + server.getAddress().getPort();
        this.state = new BackendState(seed, picBaseUrl(), appBaseUrl() + "/order/notify", storage);
        // The update download is 300 KiB of pseudo-random bytes from a fixed seed, identical on
        // every run. It is served with the Android package-archive type but, unlike a real update,
        // is not an installable package.
        this.download = new byte[300 * 1024];
        new Random(20170601L).nextBytes(download);
    }

    public static BackendServer start() throws IOException {
        String seedText;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) {
                throw new IOException("seed /backend/seed.json not on the classpath");
            }
            seedText = new String(readAll(in), StandardCharsets.UTF_8);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        String pic = "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/";
        JsonObject seed = JsonParser.parseString(seedText.replace("{pic}", pic)).getAsJsonObject();
        ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        final BackendServer backend = new BackendServer(server, executor, seed);
        server.createContext("/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.serveApi(exchange);
            }
        });
        server.createContext("/web/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.log(exchange);
                backend.send(exchange, 200, "text/html; charset=utf-8", INDEX_HTML.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/pic/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.log(exchange);
                String name = exchange.getRequestURI().getRawPath().substring("/pic/".length());
                byte[] stored = backend.storage.get(name);
                if (stored != null) {
                    String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(stored));
                    backend.send(exchange, 200, type == null ? "application/octet-stream" : type, stored);
                } else if (backend.state.isSeedPicture(name)) {
                    backend.send(exchange, 200, "image/png", backend.png(exchange.getRequestURI().getRawPath()));
                } else {
                    backend.send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.createContext("/up", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.log(exchange);
                BackendState.Reply reply = backend.storage.upload(multipart(exchange));
                JsonObject body = reply.data != null ? reply.data.getAsJsonObject() : BackendState.obj("error", reply.message);
                backend.send(exchange, reply.code, "application/json", backend.gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/download/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                backend.log(exchange);
                if (DOWNLOAD_PATH.equals(exchange.getRequestURI().getRawPath())) {
                    backend.send(exchange, 200, "application/vnd.android.package-archive", backend.download);
                } else {
                    backend.send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.setExecutor(executor);
        server.start();
        System.out.println("[backend] listening on " + backend.root);
        return backend;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public String appBaseUrl() {
        return root + "/v1";
    }

    public String webBaseUrl() {
        return root + "/web/";
    }

    public String picBaseUrl() {
        return root + "/pic/";
    }

    /** Where the upload SDK posts its form uploads (the stand-in tokens' access key and bucket: PictureStorage). */
    public String uploadUrl() {
        return root + "/up";
    }

    public String downloadUrl() {
        return root + DOWNLOAD_PATH;
    }

    public byte[] downloadBytes() {
        return download.clone();
    }

    // test-only hooks (the app never calls these)

    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    public String issueToken(String phone) {
        return state.issueToken(phone);
    }

    public void setKidMember(int kidId, boolean member) {
        state.setKidMember(kidId, member);
    }

    public void makeParentPaying(String phone) {
        state.makeParentPaying(phone);
    }

    public void failKidTask(int kidId, int taskId) {
        state.failKidTask(kidId, taskId);
    }

    public boolean tokenValid(String token) {
        return state.tokenValid(token);
    }

    public int orderCount() {
        return state.orderCount();
    }

    public void addMessage(String phone, String title, String content) {
        state.addMessage(phone, title, content);
    }

    /** A diary as another client of the server may store it: text only. */
    public void addDiaryWithoutPictures(int kidId, String content) {
        state.addDiaryWithoutPictures(kidId, content);
    }

    // ---------------------------------------------------------------- serving

    private void serveApi(HttpExchange exchange) throws IOException {
        log(exchange);
        String method = exchange.getRequestMethod().toUpperCase();
        String path = exchange.getRequestURI().getRawPath().substring("/v1".length());
        BackendState.Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            if (("POST".equals(method) || "PUT".equals(method)) && body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            reply = state.handle(method, path, params);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = BackendState.fail(1016);
        }
        JsonObject result = BackendState.obj("resultCode", reply.code, "resultMsg", reply.message,
                "message", reply.message);
        JsonObject envelope = BackendState.obj("result", result);
        if (reply.data != null) {
            envelope.add("data", reply.data);
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private void log(HttpExchange exchange) {
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath());
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(bytes);
            }
        }
    }

    /** Parses a=b&c=d; values are decoded as UTF-8 form text, or kept raw when they do not decode. */
    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    /** The parts of a multipart/form-data request body, by name. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        int boundary = type.indexOf("boundary=");
        for (String part : boundary < 0 ? new String[0] : body.split(Pattern.quote("--" + type.substring(boundary + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find() && name.start() < head) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    /** A 64x64 PNG of one solid colour picked from the path's hash, so every picture URL shows something. */
    private byte[] png(String path) throws IOException {
        byte[] cached = pngCache.get(path);
        if (cached != null) {
            return cached;
        }
        int h = path.hashCode();
        int rgb = java.awt.Color.HSBtoRGB((h & 0xffff) / 65536f, 0.45f + ((h >>> 16) & 0xff) / 1024f, 0.85f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        byte[] bytes = out.toByteArray();
        pngCache.put(path, bytes);
        return bytes;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
