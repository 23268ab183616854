// Replacement of the app's song server, which can't be had here: see the class comment below.
package songserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app's own song server (AppHelper.getLocalhostUrl), which can't be had here.
 * Answers the endpoints of rest/ApiInterface that the app calls, from catalog.json (on the
 * classpath) and from what earlier calls stored in memory. Errors answer {"message": "..."}.
 */
public class SongServer {

    private static boolean forceUpdate = Boolean.getBoolean("songserver.forceUpdate");

    /** Makes GET /api/settings ask the app for a forced update (also -Dsongserver.forceUpdate=true). */
    public static void setForceUpdate(boolean force) {
        forceUpdate = force;
    }

    /** A user's playlist; songs holds the song ids in their order. */
    public static class Playlist {
        public int id;
        public int userId;
        public String name;
        public boolean isPublic;
        public String hash;
        public String createdAt;
        public String updatedAt;
        public final List<Integer> songs = new ArrayList<>();
        final Map<Integer, Integer> rowIds = new LinkedHashMap<>();
    }

    /** Songs and artists a user opened, most recent first. */
    public static class History {
        public final List<Integer> songs = new ArrayList<>();
        public final List<Integer> artists = new ArrayList<>();
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Catalog catalog;

    private final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Integer> devices = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> favorites = new LinkedHashMap<>();
    private final Map<Integer, Playlist> playlists = new LinkedHashMap<>();
    private final Map<Integer, History> history = new LinkedHashMap<>();
    private final Map<String, Integer> speeds = new LinkedHashMap<>();
    private int lastUser = 0;
    private int lastPlaylist = 0;
    private int lastRow = 0;
    private String[] args;

    private SongServer(int port) throws IOException {
        catalog = new Catalog();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SongServer start(int port) {
        try {
            return new SongServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("SongServer/start " + e, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        SongServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Users by id, as the app sent them (id added). */
    public synchronized Map<Integer, JsonObject> users() {
        return users;
    }

    /** Device token -> user id (null while no user is linked). */
    public synchronized Map<String, Integer> devices() {
        return devices;
    }

    /** User id -> (song id -> favorite id). */
    public synchronized Map<Integer, Map<Integer, Integer>> favorites() {
        return favorites;
    }

    public synchronized Map<Integer, Playlist> playlists() {
        return playlists;
    }

    public synchronized Map<Integer, History> history() {
        return history;
    }

    /** "userId/tabId" -> speed. */
    public synchronized Map<String, Integer> speeds() {
        return speeds;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        try {
            String[] raw = ex.getRequestURI().getRawPath().split("/", -1);
            String[] seg = new String[raw.length];
            for (int i = 0; i < raw.length; i++) {
                seg[i] = URLDecoder.decode(raw[i].replace("+", "%2B"), "UTF-8");
            }
            if (seg.length == 3 && seg[1].equals("img") && ex.getRequestMethod().equals("GET")) {
                bytes = catalog.png(seg[2]);
                type = "image/png";
            } else {
                JsonObject body = null;
                try (InputStream in = ex.getRequestBody()) {
                    JsonElement parsed = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonElement.class);
                    if (parsed != null && parsed.isJsonObject()) {
                        body = parsed.getAsJsonObject();
                    }
                }
                JsonElement out = route(ex.getRequestMethod(), seg, ex.getRequestHeaders().getFirst("Authorization"),
                        body == null ? new JsonObject() : body);
                bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail e) {
            code = e.code;
            bytes = message(e.getMessage());
        } catch (JsonParseException | NumberFormatException | IllegalStateException e) {
            code = 400;
            bytes = message("bad request: " + e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            bytes = message(e.toString());
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private byte[] message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private boolean on(String method, String[] seg, String want, String pattern) {
        String[] p = pattern.split("/", -1);
        if (!method.equals(want) || p.length != seg.length) {
            return false;
        }
        List<String> found = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) {
                found.add(seg[i]);
            } else if (!p[i].equals(seg[i])) {
                return false;
            }
        }
        args = found.toArray(new String[0]);
        return true;
    }

    private JsonElement route(String m, String[] s, String token, JsonObject body) {
        Integer me = token == null ? null : devices.get(token);
        if (on(m, s, "GET", "/api/settings")) {
            JsonObject settings = catalog.settings();
            settings.getAsJsonObject("update").addProperty("forceUpdate", forceUpdate);
            return settings;
        }
        if (on(m, s, "GET", "/api/banners")) {
            return obj("payload", catalog.banners(url()));
        }
        if (on(m, s, "GET", "/api/artists/*/all") || on(m, s, "GET", "/api/artists/*")) {
            JsonArray list = catalog.artistsByLetter(args[0], s.length == 5);
            JsonObject o = obj("total", String.valueOf(list.size()));
            o.add("response", list);
            return o;
        }
        if (on(m, s, "GET", "/api/tablatures/artist/*")) {
            return obj("response", catalog.songsOf(catalog.artistId(args[0])));
        }
        if (on(m, s, "GET", "/api/tablature/*")) {
            int songId = catalog.songId(args[0]);
            if (me != null) {
                History h = history.computeIfAbsent(me, k -> new History());
                moveToFront(h.songs, songId);
                moveToFront(h.artists, catalog.artistOfSong(songId));
            }
            return fullSong(songId, me);
        }
        if (on(m, s, "GET", "/api/id/*/*")) {
            return fullSong(catalog.songByNames(args[0], args[1]), me);
        }
        if (on(m, s, "GET", "/api/search/*")) {
            String q = args[0].toLowerCase();
            JsonObject o = catalog.search(q);
            JsonArray found = new JsonArray();
            for (Playlist p : playlists.values()) {
                if (p.isPublic && p.name.toLowerCase().contains(q)) {
                    found.add(playlistJson(p));
                }
            }
            o.add("playlists", found);
            return o;
        }
        if (on(m, s, "GET", "/api/user/history")) {
            JsonObject o = new JsonObject();
            History h = me == null ? null : history.get(me);
            if (h != null) {
                JsonArray artists = new JsonArray();
                for (int id : h.artists) {
                    artists.add(catalog.artist(id));
                }
                JsonArray songs = new JsonArray();
                for (int id : h.songs) {
                    songs.add(catalog.song(id));
                }
                o.add("artists", artists);
                o.add("tablatures", songs);
            }
            return o;
        }
        if (on(m, s, "POST", "/api/user")) {
            return createUser(token, body);
        }
        if (on(m, s, "GET", "/api/user/facebook/*")) {
            for (JsonObject u : users.values()) {
                if (args[0].equals(str(u, "facebook_id"))) {
                    return userJson(Integer.parseInt(str(u, "id")));
                }
            }
            throw new Fail(404, "user not found");
        }
        if (on(m, s, "GET", "/api/user/*")) {
            return userJson(user(args[0]));
        }
        if (on(m, s, "POST", "/api/device")) {
            String t = str(body, "device_token");
            if (t == null) {
                throw new Fail(400, "device_token missing");
            }
            Integer uid = num(body, "user_id");
            if (uid != null && users.containsKey(uid)) {
                devices.put(t, uid);
            } else if (!devices.containsKey(t)) {
                devices.put(t, null);
            }
            JsonObject device = obj("device_token", t);
            device.addProperty("user_id", devices.get(t) == null ? null : String.valueOf(devices.get(t)));
            JsonObject o = status(null);
            o.addProperty("device_token", t);
            o.add("data", array(device));
            return o;
        }
        if (on(m, s, "POST", "/api/device/user")) {
            String t = str(body, "device_token");
            int uid = user(str(body, "user_id"));
            if (t == null) {
                throw new Fail(400, "device_token missing");
            }
            devices.put(t, uid);
            JsonObject row = obj("id", String.valueOf(uid));
            row.add("object", userJson(uid));
            JsonObject o = status(null);
            o.add("data", array(row));
            return o;
        }
        if (on(m, s, "POST", "/api/favorites")) {
            int uid = user(str(body, "user_id"));
            int songId = catalog.songId(str(body, "song_id"));
            Map<Integer, Integer> favs = favorites.computeIfAbsent(uid, k -> new LinkedHashMap<>());
            Integer favId = favs.get(songId);
            if (favId == null) {
                favId = ++lastRow;
                favs.put(songId, favId);
            }
            JsonObject o = status("favorite added");
            o.add("data", array(obj("id", favId)));
            return o;
        }
        if (on(m, s, "GET", "/api/favorites/user/*")) {
            return favoritesJson(user(args[0]));
        }
        if (on(m, s, "DELETE", "/api/favorites/*/*")) {
            int uid = user(args[0]);
            Map<Integer, Integer> favs = favorites.get(uid);
            if (favs == null || favs.remove(catalog.songId(args[1])) == null) {
                throw new Fail(404, "favorite not found");
            }
            return obj("message", "favorite removed");
        }
        if (on(m, s, "POST", "/api/history/song/speed/")) {
            int uid = user(str(body, "user_id"));
            int songId = catalog.songId(str(body, "tab_id"));
            Integer speed = num(body, "speed");
            if (speed == null) {
                throw new Fail(400, "speed missing");
            }
            speeds.put(uid + "/" + songId, speed);
            return body;
        }
        if (on(m, s, "GET", "/api/playlists")) {
            return playlistsOf(me);
        }
        if (on(m, s, "POST", "/api/playlists/new")) {
            int uid = known(me);
            String name = str(body, "name");
            if (name == null || name.trim().isEmpty()) {
                throw new Fail(400, "name missing");
            }
            Playlist p = new Playlist();
            p.id = ++lastPlaylist;
            p.userId = uid;
            p.name = name.trim();
            Integer isPublic = num(body, "is_public");
            p.isPublic = isPublic != null && isPublic == 1;
            p.hash = UUID.randomUUID().toString().substring(0, 8) + p.id;
            p.createdAt = p.updatedAt = Catalog.now();
            playlists.put(p.id, p);
            return playlistsOf(uid);
        }
        if (on(m, s, "POST", "/api/playlists/add")) {
            Playlist p = own(me, str(body, "playlist_id"));
            int songId = catalog.songId(str(body, "song_id"));
            if (p.songs.contains(songId)) {
                throw new Fail(300, "song already in the playlist");
            }
            p.songs.add(songId);
            p.rowIds.put(songId, ++lastRow);
            p.updatedAt = Catalog.now();
            return body;
        }
        if (on(m, s, "DELETE", "/api/playlists/remove")) {
            Playlist p = own(me, str(body, "playlist_id"));
            Integer songId = num(body, "song_id");
            if (!p.songs.remove(songId)) {
                throw new Fail(404, "song not in the playlist");
            }
            p.rowIds.remove(songId);
            p.updatedAt = Catalog.now();
            return body;
        }
        if (on(m, s, "POST", "/api/playlists/songs/order")) {
            Playlist p = own(me, str(body, "playlist_id"));
            Integer songId = num(body, "song_id");
            Integer order = num(body, "order");
            if (order == null || !p.songs.remove(songId)) {
                throw new Fail(404, "song not in the playlist");
            }
            p.songs.add(Math.max(0, Math.min(order - 1, p.songs.size())), songId);
            p.updatedAt = Catalog.now();
            return playlistJson(p);
        }
        if (on(m, s, "DELETE", "/api/playlists/*")) {
            playlists.remove(own(me, args[0]).id);
            return status("playlist deleted");
        }
        if (on(m, s, "GET", "/api/playlists/*")) {
            Playlist p = playlists.get(intOr0(args[0]));
            if (p == null || !(p.isPublic || Integer.valueOf(p.userId).equals(me))) {
                throw new Fail(404, "playlist not found");
            }
            return playlistJson(p);
        }
        if (on(m, s, "GET", "/api/sharing/playlists/*")) {
            for (Playlist p : playlists.values()) {
                if (p.hash.equals(args[0])) {
                    return playlistJson(p);
                }
            }
            throw new Fail(404, "playlist not found");
        }
        throw new Fail(404, "no such endpoint: " + m + " " + String.join("/", s));
    }

    private JsonObject createUser(String token, JsonObject body) {
        body.remove("favorites");
        body.remove("id");
        Integer id = null;
        String fb = str(body, "facebook_id");
        for (JsonObject u : users.values()) {
            if (fb != null && fb.equals(str(u, "facebook_id"))) {
                id = Integer.parseInt(str(u, "id"));
            }
        }
        if (id == null) {
            id = ++lastUser;
            users.put(id, new JsonObject());
        }
        JsonObject stored = users.get(id);
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            stored.add(e.getKey(), e.getValue());
        }
        stored.addProperty("id", String.valueOf(id));
        if (token != null) {
            devices.put(token, id);
        }
        if (str(body, "device_token") != null) {
            devices.put(str(body, "device_token"), id);
        }
        JsonObject o = status(null);
        o.add("data", userJson(id));
        o.addProperty("last_insert_id", String.valueOf(id));
        return o;
    }

    private JsonObject userJson(int id) {
        JsonObject u = users.get(id).deepCopy();
        u.add("favorites", favoritesJson(id));
        return u;
    }

    private JsonArray favoritesJson(int userId) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> f : favorites.getOrDefault(userId, new LinkedHashMap<>()).entrySet()) {
            JsonObject o = obj("id", f.getValue());
            o.add("song", catalog.song(f.getKey()));
            list.add(o);
        }
        return list;
    }

    private JsonObject fullSong(int songId, Integer userId) {
        JsonObject o = catalog.song(songId);
        o.addProperty("tab", catalog.tab(songId));
        if (userId != null) {
            o.addProperty("speed", speeds.get(userId + "/" + songId));
        }
        JsonArray rows = new JsonArray();
        for (Playlist p : playlists.values()) {
            if (Integer.valueOf(p.userId).equals(userId) && p.songs.contains(songId)) {
                rows.add(row(p, songId, false));
            }
        }
        o.add("playlists", rows);
        return o;
    }

    private JsonObject row(Playlist p, int songId, boolean withSong) {
        JsonObject o = obj("id", p.rowIds.get(songId));
        o.addProperty("song_id", songId);
        o.addProperty("playlist_id", p.id);
        o.addProperty("order", p.songs.indexOf(songId) + 1);
        o.addProperty("created_at", p.createdAt);
        o.addProperty("updated_at", p.updatedAt);
        if (withSong) {
            o.add("song", catalog.song(songId));
        }
        return o;
    }

    private JsonObject playlistJson(Playlist p) {
        JsonObject o = obj("id", p.id);
        o.addProperty("user_id", String.valueOf(p.userId));
        o.addProperty("name", p.name);
        o.addProperty("is_public", p.isPublic ? 1 : 0);
        o.addProperty("hash", p.hash);
        o.addProperty("created_at", p.createdAt);
        o.addProperty("updated_at", p.updatedAt);
        o.addProperty("songs_count", p.songs.size());
        JsonArray rows = new JsonArray();
        for (int songId : p.songs) {
            rows.add(row(p, songId, true));
        }
        o.add("songs", rows);
        return o;
    }

    private JsonObject playlistsOf(Integer userId) {
        JsonArray list = new JsonArray();
        for (Playlist p : playlists.values()) {
            if (Integer.valueOf(p.userId).equals(userId)) {
                list.add(playlistJson(p));
            }
        }
        JsonObject o = status(null);
        o.add("payload", list);
        return o;
    }

    private static void moveToFront(List<Integer> list, int id) {
        list.remove(Integer.valueOf(id));
        list.add(0, id);
    }

    private int user(String id) {
        int uid = intOr0(id);
        if (!users.containsKey(uid)) {
            throw new Fail(404, "user not found");
        }
        return uid;
    }

    private static int known(Integer me) {
        if (me == null) {
            throw new Fail(401, "unknown device token");
        }
        return me;
    }

    private Playlist own(Integer me, String playlistId) {
        Playlist p = playlists.get(intOr0(playlistId));
        if (p == null || p.userId != known(me)) {
            throw new Fail(404, "playlist not found");
        }
        return p;
    }

    static int intOr0(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer num(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Integer.valueOf(s);
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    private static JsonObject status(String message) {
        JsonObject o = obj("code", 200);
        o.addProperty("status", "success");
        if (message != null) {
            o.addProperty("message", message);
        }
        return o;
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }
}
