// Part of the replacement of the app's song server: the made-up catalog read from catalog.json.
package songserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The song server's read-only catalog: artists, songs with their tabs, banners and settings from
 * /catalog.json on the classpath. Banner images are plain one-colour PNGs made on request.
 */
class Catalog {

    private final JsonObject data;
    private final Map<Integer, JsonObject> artists = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> songs = new LinkedHashMap<>();

    Catalog() throws IOException {
        try (InputStream in = Catalog.class.getResourceAsStream("/catalog.json")) {
            if (in == null) {
                throw new IOException("catalog.json is not on the classpath");
            }
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        for (JsonElement e : data.getAsJsonArray("artists")) {
            artists.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
        for (JsonElement e : data.getAsJsonArray("songs")) {
            songs.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    JsonObject settings() {
        return data.getAsJsonObject("settings").deepCopy();
    }

    JsonArray banners(String baseUrl) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.addProperty("image", baseUrl + b.get("image").getAsString());
            list.add(b);
        }
        return list;
    }

    /** letter is "A".."Z" or "_num"; without all, only artists that have songs. */
    JsonArray artistsByLetter(String letter, boolean all) {
        List<JsonObject> found = new ArrayList<>();
        for (int id : artists.keySet()) {
            JsonObject a = artist(id);
            char first = a.get("name").getAsString().charAt(0);
            boolean match = letter.equals("_num") ? Character.isDigit(first)
                    : letter.equalsIgnoreCase(String.valueOf(first));
            if (match && (all || a.get("totalSongs").getAsInt() > 0)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing(a -> a.get("name").getAsString().toLowerCase()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }

    int artistId(String id) {
        int i = SongServer.intOr0(id);
        if (!artists.containsKey(i)) {
            throw new SongServer.Fail(404, "artist not found");
        }
        return i;
    }

    int songId(String id) {
        int i = SongServer.intOr0(id);
        if (!songs.containsKey(i)) {
            throw new SongServer.Fail(404, "song not found");
        }
        return i;
    }

    int artistOfSong(int songId) {
        return songs.get(songId).get("artist_id").getAsInt();
    }

    JsonObject artist(int id) {
        JsonObject a = artists.get(id).deepCopy();
        a.addProperty("totalSongs", songsOf(id).size());
        return a;
    }

    /** A song as lists show it, without its tab. */
    JsonObject song(int id) {
        JsonObject s = songs.get(id);
        JsonObject o = SongServer.obj("id", id);
        o.addProperty("song_name", s.get("song_name").getAsString());
        JsonObject a = artists.get(artistOfSong(id)).deepCopy();
        o.add("artist", a);
        o.add("artist_name", a.get("name"));
        return o;
    }

    String tab(int id) {
        return songs.get(id).get("tab").getAsString();
    }

    JsonArray songsOf(int artistId) {
        JsonArray list = new JsonArray();
        for (int id : songs.keySet()) {
            if (artistOfSong(id) == artistId) {
                list.add(song(id));
            }
        }
        return list;
    }

    /** Names match case-insensitively, with '-' or '_' for spaces. */
    int songByNames(String artistName, String songName) {
        for (int id : songs.keySet()) {
            JsonObject s = song(id);
            if (plain(s.get("artist_name").getAsString()).equals(plain(artistName))
                    && plain(s.get("song_name").getAsString()).equals(plain(songName))) {
                return id;
            }
        }
        throw new SongServer.Fail(404, "song not found");
    }

    private static String plain(String name) {
        return name.toLowerCase().replace('-', ' ').replace('_', ' ').trim().replaceAll(" +", " ");
    }

    /** Artists and songs whose names hold q (lower case). */
    JsonObject search(String q) {
        JsonArray found = new JsonArray();
        for (int id : artists.keySet()) {
            if (artists.get(id).get("name").getAsString().toLowerCase().contains(q)) {
                found.add(artist(id));
            }
        }
        JsonObject o = SongServer.obj("artists", found);
        found = new JsonArray();
        for (int id : songs.keySet()) {
            if (songs.get(id).get("song_name").getAsString().toLowerCase().contains(q)) {
                found.add(song(id));
            }
        }
        o.add("tablatures", found);
        return o;
    }

    /** A 320x120 PNG in one colour taken from the file name. */
    byte[] png(String name) throws IOException {
        if (!name.endsWith(".png")) {
            throw new SongServer.Fail(404, "image not found");
        }
        int[] pixels = new int[320 * 120];
        Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 320, 120, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
