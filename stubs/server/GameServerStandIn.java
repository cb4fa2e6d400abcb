/*
 * Stand-in for the game's server: it is not rebuilt here. A small HTTP server on loopback that
 * answers api.php's four operations (postScore, getWinnersTables, getPlaces, addNewLevel) from
 * what it was sent, kept in memory. start() runs it on a free port and points server.url at it.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

import javax.imageio.ImageIO;

public class GameServerStandIn {
    static String url;

    static class Player {
        String hash;
        String name;
        int score;
        int dayScore;
        int weekScore;
        String dayHash;
        String weekHash;
    }

    final Map<String, Player> players = new HashMap<>();
    final List<Map<String, String>> levels = new ArrayList<>();

    /** Starts the server once and returns its address, which server.url now holds. */
    public static synchronized String start() throws IOException {
        if (url == null) {
            GameServerStandIn standIn = new GameServerStandIn();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api.php", standIn::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api.php";
            System.setProperty("server.url", url);
        }
        return url;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) form.put(keyValue[0], URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
        }

        String answer;
        try {
            synchronized (this) {
                JSONObject data = answer(form);
                if (data == null) answer = "{\"status\":\"error\"}";
                else if (data.has("status")) answer = data.toString();
                else answer = new JSONObject().put("status", "success").put("data", data).toString();
            }
        } catch (RuntimeException | JSONException e) {
            answer = "{\"status\":\"error\"}";
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The data of a successful answer, a whole answer, or null for an error. */
    JSONObject answer(Map<String, String> form) throws JSONException {
        String operation = form.getOrDefault("operation", "");
        if (operation.equals("postScore")) {
            String hash = form.getOrDefault("hash", "");
            if (hash.isEmpty()) return null;
            Player player = new Player();
            player.hash = hash;
            player.name = form.getOrDefault("name", "");
            player.score = Integer.parseInt(form.get("score"));
            player.dayScore = Integer.parseInt(form.get("dayscore"));
            player.weekScore = Integer.parseInt(form.get("weekscore"));
            player.dayHash = form.getOrDefault("dayhash", "");
            player.weekHash = form.getOrDefault("weekhash", "");
            players.put(hash, player);
            return new JSONObject().put("status", "success");
        }
        if (operation.equals("getWinnersTables")) {
            String hash = form.getOrDefault("hash", "");
            if (hash.isEmpty()) return null;
            String weekHash = form.getOrDefault("weekhash", "");
            String dayHash = form.getOrDefault("dayhash", "");
            return new JSONObject()
                    .put("top_total", top(hash, p -> true, p -> p.score))
                    .put("top_week", top(hash, p -> p.weekHash.equals(weekHash), p -> p.weekScore))
                    .put("top_day", top(hash, p -> p.dayHash.equals(dayHash), p -> p.dayScore));
        }
        if (operation.equals("getPlaces")) {
            int total = Integer.parseInt(form.get("totalscore"));
            int week = Integer.parseInt(form.get("weekscore"));
            int day = Integer.parseInt(form.get("dayscore"));
            String weekHash = form.getOrDefault("weekhash", "");
            String dayHash = form.getOrDefault("dayhash", "");
            return new JSONObject()
                    .put("place_total", place(p -> p.score > total))
                    .put("place_week", place(p -> p.weekHash.equals(weekHash) && p.weekScore > week))
                    .put("place_day", place(p -> p.dayHash.equals(dayHash) && p.dayScore > day));
        }
        if (operation.equals("addNewLevel")) {
            Map<String, String> level = new HashMap<>();
            for (String key : new String[]{"hash", "description", "image1", "image2", "image3", "image4"}) {
                String value = form.getOrDefault(key, "");
                if (value.isEmpty()) return null;
                level.put(key, value);
            }
            for (int i = 1; i <= 4; i++) {
                try {
                    byte[] image = Base64.getUrlDecoder().decode(level.get("image" + i));
                    if (ImageIO.read(new ByteArrayInputStream(image)) == null) return null;
                } catch (IOException e) {
                    return null;
                }
            }
            levels.add(level);
            return new JSONObject().put("status", "success");
        }
        return null;
    }

    JSONArray top(String hash, Predicate<Player> inPeriod, ToIntFunction<Player> score) throws JSONException {
        List<Player> list = new ArrayList<>();
        for (Player player : players.values()) if (inPeriod.test(player)) list.add(player);
        list.sort(Comparator.comparingInt(score).reversed());
        JSONArray top = new JSONArray();
        for (Player player : list) {
            top.put(new JSONObject().put("name", player.name).put("score", score.applyAsInt(player))
                    .put("isUser", player.hash.equals(hash) ? 1 : 0));
        }
        return top;
    }

    int place(Predicate<Player> higher) {
        int place = 1;
        for (Player player : players.values()) if (higher.test(player)) place++;
        return place;
    }
}
