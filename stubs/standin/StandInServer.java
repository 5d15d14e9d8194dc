package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the app's video server and token server, which can't be reached from here: a small
 * server on the JDK's own HTTP server, on 127.0.0.1. It answers the POST forms that the app sends,
 * computed from catalogue.tsv beside this file, and serves the images and video files under files/
 * by GET. The app is pointed at it by the system properties videoListUrl and tokenUrl.
 */
public class StandInServer {

    static final int PAGE_SIZE = 2;

    private final HttpServer server;
    private final boolean ads;
    private final List<String[]> categories = new ArrayList<>();
    private final List<String[]> videos = new ArrayList<>();

    /** Every form request as it came: its path and query, then its form. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** The registered devices: each token with the form it was registered with. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();

    /** Starts the server on a free port; {@code ads} is the ad flag handed to the app. */
    public StandInServer(boolean ads) throws IOException {
        this(ads, 0);
    }

    /** Starts the server on the given port, as when it comes back after being down. */
    public StandInServer(boolean ads, int port) throws IOException {
        this.ads = ads;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                StandInServer.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] row = line.split("\t");
                if (row[0].equals("category")) categories.add(row);
                else if (row[0].equals("video")) videos.add(row);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/list", this::list);
        server.createContext("/token", exchange -> send(exchange, 200, "application/json", token(form(exchange)).getBytes(StandardCharsets.UTF_8)));
        server.createContext("/files/", this::file);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    private void list(HttpExchange exchange) throws IOException {
        try {
            send(exchange, 200, "application/json", list(form(exchange)).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String list(Map<String, String> form) throws JSONException {
        JSONArray answer = new JSONArray();
        switch (form.getOrDefault("tag", "")) {
            case "category":
                for (String[] category : categories) {
                    answer.put(new JSONObject().put("category", category[1]).put("image", url("/files/" + category[2])));
                }
                return answer.put(new JSONObject().put("ad", String.valueOf(ads))).toString();
            case "videos":
                List<String[]> inCategory = select(form.get("category"), "");
                int page = Integer.parseInt(form.getOrDefault("page", "1"));
                int pages = (inCategory.size() + PAGE_SIZE - 1) / PAGE_SIZE;
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, inCategory.size()); i++) {
                    answer.put(video(inCategory.get(i)));
                }
                // past the last page the link stays where it is
                int next = Math.min(page, pages) + 1;
                return answer.put(new JSONObject().put("next",
                        url("/list?category=" + form.get("category") + "&page=" + next))).toString();
            case "latest":
                return videos(sorted(Comparator.comparing(video -> video[6]))).toString();
            case "popular":
                return videos(sorted(Comparator.comparingInt(video -> Integer.parseInt(video[7])))).toString();
            case "search":
                List<String[]> found = select(form.get("type"), form.get("keyword"));
                return found.isEmpty() ? "null" : videos(found).toString();
            default:
                throw new JSONException("unknown tag");
        }
    }

    private String token(Map<String, String> form) {
        if ("delete".equals(form.get("country"))) devices.remove(form.get("token"));
        else devices.put(form.get("token"), form);
        return "{\"success\":1}";
    }

    /** The videos in a category ("all" for every one) whose title holds the keyword, ignoring case. */
    private List<String[]> select(String category, String keyword) {
        List<String[]> selected = new ArrayList<>();
        for (String[] video : videos) {
            boolean inCategory = "all".equals(category) || video[3].equalsIgnoreCase(category);
            if (inCategory && video[2].toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
                selected.add(video);
            }
        }
        return selected;
    }

    /** Every video, highest first in the given order (column 6 is the date, 7 the view count). */
    private List<String[]> sorted(Comparator<String[]> order) {
        List<String[]> sorted = new ArrayList<>(videos);
        sorted.sort(order.reversed());
        return sorted;
    }

    private JSONArray videos(List<String[]> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (String[] video : list) array.put(video(video));
        return array;
    }

    private JSONObject video(String[] video) throws JSONException {
        return new JSONObject().put("id", video[1]).put("title", video[2])
                .put("thumb", url("/files/" + video[5])).put("url", url("/files/" + video[4]));
    }

    /** The query's fields and the POST form's, URL-decoded. */
    private Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query) + " " + body);
        Map<String, String> form = new HashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private void file(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        InputStream in = name.contains("/") ? null : StandInServer.class.getResourceAsStream("files/" + name);
        if (in == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try (InputStream file = in) {
            send(exchange, 200, name.endsWith(".png") ? "image/png" : "video/mp4", file.readAllBytes());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
