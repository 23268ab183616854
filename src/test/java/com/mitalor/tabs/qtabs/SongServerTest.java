/*
 * Tests the song server alone over plain HTTP, with no Android involved. Each test starts a fresh
 * server on a free port and stops it afterwards, so users and playlists do not carry over between
 * tests. call sends one request, stores its status in code and parses the JSON body, so code must
 * be read right after the call it belongs to.
 */
package com.mitalor.tabs.qtabs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import songserver.SongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The song server by itself, over HTTP, without Android. */
public class SongServerTest {

    private SongServer server;
    /**
     * Status of the latest call, overwritten by every call.
     */
    private int code;

    @Before
    public void start() {
        // Port 0 lets the system pick a free port; url() supplies the address to call.
        server = SongServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void userIsFoundByItsTokenAndASongGoesIntoAPlaylistOnce() throws IOException {
        // A user is created under token-a, and playlists made with that token must carry that
        // user's id.
        JsonObject created = call("POST", "/api/user", "token-a", "{\"facebook_id\":\"fb-1\",\"name\":\"Ana\"}");
        String id = created.getAsJsonObject("data").get("id").getAsString();
        JsonObject made = call("POST", "/api/playlists/new", "token-a", "{\"name\":\"Mine\",\"is_public\":1}");
        assertEquals(200, code);
        JsonObject playlist = made.getAsJsonArray("payload").get(0).getAsJsonObject();
        assertEquals(id, playlist.get("user_id").getAsString());

        // token-b belongs to no user, so the server answers 401.
        call("POST", "/api/playlists/new", "token-b", "{\"name\":\"Other\"}");
        assertEquals(401, code);

        String add = "{\"playlist_id\":" + playlist.get("id") + ",\"song_id\":11}";
        call("POST", "/api/playlists/add", "token-a", add);
        assertEquals(200, code);
        // Adding the same song again answers 300 with a message instead of adding it twice.
        assertTrue(call("POST", "/api/playlists/add", "token-a", add).has("message"));
        assertEquals(300, code);
    }

    @Test
    public void unknownTabAnswers404WithAMessage() throws IOException {
        JsonObject answer = call("GET", "/api/tablature/999", null, null);
        assertEquals(404, code);
        assertTrue(answer.has("message"));
    }

    @Test
    public void searchFindsArtistsAndSongsByName() throws IOException {
        // Search ignores case: BRIDGES matches a song and no artist, while harbor matches an
        // artist.
        JsonObject found = call("GET", "/api/search/BRIDGES", null, null);
        assertEquals("Seven Bridges", found.getAsJsonArray("tablatures").get(0).getAsJsonObject().get("song_name").getAsString());
        assertEquals(0, found.getAsJsonArray("artists").size());
        found = call("GET", "/api/search/harbor", null, null);
        assertEquals("Blue Harbor", found.getAsJsonArray("artists").get(0).getAsJsonObject().get("name").getAsString());
    }

    private JsonObject call(String method, String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        // Content-Type is set only when a body is sent.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        code = c.getResponseCode();
        // getInputStream throws for status 400 and above, so the error stream is read there; a 300
        // answer is read from the normal stream.
        try (InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
