/*
 * Checks rules that sit below the screens: the splash screen's update and network checks, banner
 * extra data turned into fragment arguments, AppHelper's number test and JSON export, User's login
 * and instrument rules, and how the REST helpers report server errors as toasts. Most tests run
 * against the inherited song server. One test switches that server to force an update. Another
 * points the app at a local server that answers with HTML errors, through the qtabs.host system
 * property, and restores the property in a finally block. nextStarted consumes started activities,
 * so each assertion sees only the start that followed its own step.
 */
package com.mitalor.tabs.qtabs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.model.BannerModel;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.ServerSettingsResponse;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import songserver.SongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellRulesTest extends AppTest {

    /**
     * Returns the class name of the next started activity, or null when none is queued; each call
     * removes that entry.
     */
    private static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashAsksForAnUpdateOnlyWhenForcedAndGoesOnOtherwise() {
        // With the server forcing an update, the splash must show the update-required dialog
        // instead of moving on.
        SongServer.setForceUpdate(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.splash_update_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // After a short wait nothing may have been started, so the splash stays on the dialog; its
        // positive button then finishes the splash.
        AppHost.waitFor(() -> false, 300);
        assertNull(nextStarted());
        tap(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(splash.isFinishing());

        // Called directly, checkForceUpdate moves on to MainActivity when update is null, when it
        // holds a default Datum, and when forceUpdate is false.
        ServerSettingsResponse settings = new ServerSettingsResponse();
        splash.checkForceUpdate(settings);
        assertEquals(MainActivity.class.getName(), nextStarted());
        // Datum is an inner class, so it needs the settings object as its enclosing instance.
        settings.update = settings.new Datum();
        splash.checkForceUpdate(settings);
        assertEquals(MainActivity.class.getName(), nextStarted());
        settings.update.forceUpdate = false;
        splash.checkForceUpdate(settings);
        assertEquals(MainActivity.class.getName(), nextStarted());

        // With no active network the splash goes straight to MainActivity.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void bannerExtraDataBecomesFragmentArguments() {
        BannerModel banner = new BannerModel();
        banner.image = "http://host/banner.png";
        banner.extraData = " {\"letter\":\"B\",\"artist_id\":\"7\",\"count\":3,\"ratio\":\"4.2\",\"empty\":\"\"} ";
        // The surrounding spaces are accepted. The string "7" becomes an int, the JSON number 3
        // stays an int, "4.2" stays a string, the empty value is dropped, and the banner's own
        // image is added under image.
        Bundle args = banner.getExtraDataAsBundle();
        assertEquals("B", args.get("letter"));
        assertEquals(7, args.get("artist_id"));
        assertEquals(3, args.get("count"));
        assertEquals("4.2", args.get("ratio"));
        assertFalse(args.containsKey("empty"));
        assertEquals("http://host/banner.png", args.get("image"));

        // An image key in the extra data wins over the banner's image field.
        banner.extraData = "{\"image\":\"other.png\"}";
        assertEquals("other.png", banner.getExtraDataAsBundle().getString("image"));
        // Unparseable extra data gives an empty bundle, without even the image, while "{}" gives a
        // bundle holding only the image.
        banner.extraData = "{letter:";
        assertTrue(banner.getExtraDataAsBundle().isEmpty());
        banner.extraData = "{}";
        assertEquals(1, banner.getExtraDataAsBundle().size());
    }

    @Test
    public void appHelperNumbersAndJson() throws Exception {
        // isNumeric accepts digits with surrounding spaces and rejects letters and a minus sign.
        assertTrue(AppHelper.isNumeric("123"));
        assertTrue(AppHelper.isNumeric(" 42 "));
        assertTrue(AppHelper.isNumeric(""));
        assertFalse(AppHelper.isNumeric("4a"));
        assertFalse(AppHelper.isNumeric("-1"));

        BannerModel banner = new BannerModel();
        banner.internalClass = "ArtistsListFragment";
        banner.extraData = "{\"letter\":\"B\"}";
        // toJsonObject writes snake_case keys, keeps extra_data as a string of JSON and leaves out
        // the null external_link.
        JSONObject json = AppHelper.toJsonObject(banner);
        assertEquals("ArtistsListFragment", json.getString("internal_class"));
        assertEquals("B", new JSONObject(json.getString("extra_data")).getString("letter"));
        assertFalse(json.has("external_link"));
    }

    @Test
    public void userIsLoggedOnlyWithAPositiveIdAndUkuleleFollowsTheInstrumentPref() {
        User user = new User();
        // isLogged is false for a null, zero, negative, non-numeric or empty id and true for a
        // positive one.
        for (String id : new String[]{null, "0", "-3", "abc", ""}) {
            user.id = id;
            assertFalse(id, user.isLogged());
        }
        user.id = "7";
        assertTrue(user.isLogged());

        user.useUkelele = true;
        // useUkelele(context) follows the instrument preference rather than the useUkelele field,
        // which is true here.
        assertFalse(user.useUkelele(context));
        String[] instruments = context.getResources().getStringArray(R.array.instrument_dirs);
        // For each instrument index the result must be true exactly when that entry of
        // instrument_dirs names ukulele; the final assert then requires the last entry to be a
        // ukulele one.
        for (int i = 0; i < instruments.length; i++) {
            PrefsHelper.setInt(context, "instrument_key", i);
            assertEquals(instruments[i].contains("ukulele"), user.useUkelele(context));
        }
        assertTrue(user.useUkelele(context));
    }

    @Test
    public void errorResponsesShowTheirToasts() throws Exception {
        // Error replies from the song server carry a message: the favorites call shows it as is,
        // while the playlist call prefixes it with Error.
        new RetroFitCalls(context).removeFromFavorites(context, 999, 11);
        assertTrue(AppHost.waitFor(() -> "not found".equals(ShadowToast.getTextOfLatestToast()), 10000));

        new RetroFitCallsPlaylists(context).removePlaylist(context, 999);
        assertTrue(AppHost.waitFor(() -> "Error: playlist not found".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // An artist-and-song path the server does not know shows the generic error toast and
        // leaves the home menu up.
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tabs.example/nobody/nothing")));
        assertTrue(AppHost.waitFor(() -> context.getString(R.string.action_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof MainMenuFragment);

        // A server that answers every request with an error page, not JSON.
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers status 500 with a short HTML page, with its exact length sent in the
        // headers.
        broken.createContext("/", exchange -> {
            byte[] page = "<html>oops</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        broken.start();
        // From here on the app's REST calls go to the broken server; the finally block restores
        // the song server's URL.
        System.setProperty("qtabs.host", "http://127.0.0.1:" + broken.getAddress().getPort());
        try {
            Playlist mine = new Playlist();
            mine.id = 1;
            // When the body is not JSON, removing a favorite and removing a song from a playlist
            // both toast "server broken", while removing a playlist shows the HTTP reason phrase
            // after Error.
            new RetroFitCalls(context).removeFromFavorites(context, 1, 11);
            assertTrue(AppHost.waitFor(() -> "server broken".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Resetting the toasts keeps the next wait from matching the toast left by the
            // previous call.
            ShadowToast.reset();
            new RetroFitCallsPlaylists(context).removeFromPlaylist(context, 11, mine);
            assertTrue(AppHost.waitFor(() -> "server broken".equals(ShadowToast.getTextOfLatestToast()), 10000));
            new RetroFitCallsPlaylists(context).removePlaylist(context, 1);
            assertTrue(AppHost.waitFor(() -> "Error: Internal Server Error".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Drains every queued activity start so the next check sees only the splash's.
            while (nextStarted() != null) {
            }
            Robolectric.buildActivity(SplashActivity.class).setup();
            // peek waits for a start without consuming it; the splash must still move on to
            // MainActivity when the server answers with errors.
            assertTrue(AppHost.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
            assertEquals(MainActivity.class.getName(), nextStarted());
        } finally {
            System.setProperty("qtabs.host", server.url());
            // stop(0) closes the server without waiting for open exchanges.
            broken.stop(0);
        }
    }
}
