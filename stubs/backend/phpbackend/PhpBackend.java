// Stand-in for the app's PHP backend and for YouTube's oembed endpoint: a small HTTP server on
// 127.0.0.1 and a free port, started in-process by the tests and the start (RunApp), answering the
// requests CallPhpServer makes once the "server_url" setting points at it, and the app's image bucket.
// Its data files are in stubs/backend/data. The purchase checks stand for a licence server and
// always refuse.
package phpbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class PhpBackend {
    static final String DATA = "stubs/backend/data/";
    static final String IMAGES = "/example-bucket/crochet/";
    static final int PAGE_SIZE = 3;
    static final int TOPICS_PER_ANSWER = 2;

    private final HttpServer server;
    private final Map<String, List<String>> recorded = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private PhpBackend() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public static PhpBackend start() throws IOException {
        PhpBackend backend = new PhpBackend();
        backend.server.start();
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value to put in the app's "server_url" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** What an endpoint recorded, in order: reported video ids, user ids, purchase tokens. */
    public List<String> recorded(String endpoint) {
        return recorded.getOrDefault(endpoint, Collections.emptyList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith(IMAGES)) {
            Path image = Paths.get(DATA + "images/" + endpoint);
            boolean found = Files.isRegularFile(image);
            send(exchange, found ? 200 : 404, found ? Files.readAllBytes(image) : "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String body;
        try {
            switch (endpoint) {
                case "check_ads.php":
                    body = read("settings.json");
                    break;
                case "ask_ai9.php":
                    body = new JSONObject().put("error", 0).put("response", aiAnswer(query)).toString();
                    break;
                case "get_random_topic.php":
                    body = topics(query);
                    break;
                case "youtube_api.php":
                    body = playlistPage(query);
                    break;
                case "oembed":
                    String url = query.getOrDefault("url", "");
                    JSONObject videos = new JSONObject(read("videos.json"));
                    String id = url.substring(url.indexOf("v=") + 2);
                    if (url.contains("v=") && videos.has(id)) {
                        // The oembed answer here holds only a title, while YouTube's oembed JSON
                        // also carries fields such as author_name, html and thumbnail_url.
                        body = new JSONObject().put("title", videos.getString(id)).toString();
                    } else {
                        status = 404;
                        body = "Not Found";
                    }
                    break;
                case "notify_broken_vid.php":
                    record(endpoint, query.get("brok_id"));
                    body = "{\"error\":0}";
                    break;
                case "insertnewuser.php":
                case "insertclick.php":
                case "notifyshared.php":
                    record(endpoint, query.get("uid"));
                    body = "ok";
                    break;
                case "check_purchase.php":
                case "check_subscription.php":
                case "purchase_check2.php":
                case "notify_purchase2.php":
                    record(endpoint, query.get("p_token"));
                    body = "{\"error\":1}";
                    break;
                default:
                    status = 404;
                    body = "Not Found";
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString();
        }
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void record(String endpoint, String value) {
        recorded.computeIfAbsent(endpoint, k -> Collections.synchronizedList(new ArrayList<>())).add(value);
    }

    /**
     * The AI's answer, made from the type asked, its subject and the language: guide tips numbered and
     * joined by " --- ", a riddle with its answer in brackets, concepts joined by commas, otherwise a
     * phrase of that type with the subject put in.
     */
    private String aiAnswer(Map<String, String> query) throws JSONException {
        JSONObject ai = new JSONObject(read("ai.json"));
        String type = query.getOrDefault("type_query", "");
        String subject = query.getOrDefault("subject", "");
        String lang = query.getOrDefault("lang", "EN");
        JSONArray phrases = ai.has(type + "_" + lang) ? ai.getJSONArray(type + "_" + lang) : ai.optJSONArray(type);
        if (phrases == null) {
            return type + ": " + subject;
        }
        List<String> shuffled = new ArrayList<>();
        for (int i = 0; i < phrases.length(); i++) {
            shuffled.add(phrases.getString(i));
        }
        Collections.shuffle(shuffled, random);
        if (type.equals("guide")) {
            StringBuilder guide = new StringBuilder();
            for (int i = 0; i < 3 && i < shuffled.size(); i++) {
                guide.append(i == 0 ? "" : " --- ").append(i + 1).append(". ").append(shuffled.get(i));
            }
            return guide.toString();
        }
        if (type.equals("concepts")) {
            return String.join(", ", shuffled.subList(0, Math.min(4, shuffled.size())));
        }
        if (type.equals("sumarize")) {
            subject = subject.split("(?<=[.!?]) ")[0];
        }
        return shuffled.get(0).replace("{subject}", subject);
    }

    /** The topics after min_id; when none is left, from the lowest again. */
    private String topics(Map<String, String> query) throws JSONException {
        JSONArray all = new JSONArray(read("topics.json"));
        int minId = Integer.parseInt(query.getOrDefault("min_id", "0"));
        JSONArray items = new JSONArray();
        for (int pass = 0; pass < 2 && items.length() == 0; pass++) {
            for (int i = 0; i < all.length() && items.length() < TOPICS_PER_ANSWER; i++) {
                if (pass == 1 || all.getJSONObject(i).getInt("id") > minId) {
                    items.put(all.getJSONObject(i));
                }
            }
        }
        return new JSONObject().put("error", 0).put("items", items).toString();
    }

    /** One page of a playlist; the page token names the next page and is absent on the last. */
    private String playlistPage(Map<String, String> query) throws JSONException {
        JSONObject playlists = new JSONObject(read("playlists.json"));
        String id = query.getOrDefault("playlistId", "");
        if (!playlists.has(id)) {
            return "{\"error\":2}";
        }
        JSONObject playlist = playlists.getJSONObject(id);
        JSONArray all = playlist.getJSONArray("items");
        int page = Integer.parseInt(query.getOrDefault("set_page_token", "0"));
        JSONArray items = new JSONArray();
        for (int i = page * PAGE_SIZE; i < all.length() && i < (page + 1) * PAGE_SIZE; i++) {
            items.put(all.get(i));
        }
        JSONObject answer = new JSONObject().put("channel", playlist.getString("channel")).put("items", items);
        if ((page + 1) * PAGE_SIZE < all.length()) {
            answer.put("page_token", String.valueOf(page + 1));
        }
        return answer.toString();
    }

    private static String read(String name) {
        try {
            return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Missing data file " + name, e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }
}
