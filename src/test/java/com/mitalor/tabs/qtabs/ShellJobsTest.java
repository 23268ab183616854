/*
 * Drives the app shell under Robolectric: start-up, the home menu and its banners, the drawer and
 * toolbar, deep links, push token registration, package broadcasts and analytics. Each test
 * launches MainActivity, acts through taps, menu actions, services or intents, then checks which
 * fragment fills the flContent container, which activity was started next, or what the local
 * SQLite files and the test server hold. The static helpers only read state, except back, which
 * presses back and then waits. post writes to the song server directly over HTTP, so a test can
 * create data that the app then opens by deep link.
 */
package com.mitalor.tabs.qtabs;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.qtabs.tabs.qtabs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShellJobsTest extends AppTest {

    /**
     * Returns the fragment in the main content container, or null when none has been added; tests
     * compare its class or instance to tell which screen is up.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        // The condition never holds, so this call just runs out its 200 ms timeout, giving the
        // back navigation time to finish before the caller inspects the screen.
        AppHost.waitFor(() -> false, 200);
    }

    /**
     * Reads the name line of the first drawer header, which shows the signed-out string until a
     * user signs in.
     */
    private static String headerName(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.navHeaderName)).getText().toString();
    }

    private static boolean upArrow(MainActivity main) {
        // The up arrow counts as shown only when the DISPLAY_HOME_AS_UP bit is set in the action
        // bar's display options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    /**
     * Takes the next queued activity start from the shadow application; each call removes one
     * entry and returns null when the queue is empty, so successive calls see starts in order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Lists the event_type of each event stored in Amplitude's on-device database, reopened
     * read-only on every call so that polling callers see rows added since the last call.
     */
    private List<String> amplitudeEvents() {
        List<String> types = new ArrayList<>();
        File file = context.getDatabasePath("com.amplitude.api");
        // Before the first event is stored the file may not exist, which counts as no events.
        if (!file.exists()) {
            return types;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT event FROM events", null)) {
            while (c.moveToNext()) {
                types.add(new JSONObject(c.getString(0)).getString("event_type"));
            }
        } catch (Exception e) {
            // Any read or JSON error yields an empty list rather than a partial one, so a waiting
            // caller simply polls again.
            types.clear();
        }
        return types;
    }

    /**
     * Sends body as UTF-8 with the token as the raw Authorization header and returns the parsed
     * JSON reply; an error status makes getInputStream throw, failing the test.
     */
    private static JSONObject post(String path, String token, String body) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHost.server.url() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Authorization", token);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next returns the whole response
            // body as one token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * Launching alone must create the qTabs database with the offline_songs and playlists tables.
     */
    @Test
    public void startMakesTheLocalTablesAndShowsTheHomeMenu() throws Exception {
        MainActivity main = launch();
        assertTrue(shown(main) instanceof MainMenuFragment);
        List<String> tables = new ArrayList<>();
        // sqlite_master lists every schema object, so the bound type parameter keeps only tables.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("qTabs").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"})) {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        }
        // The table list is the failure message, showing what was created instead.
        assertTrue(tables.toString(), tables.contains("offline_songs") && tables.contains("playlists"));
    }

    @Test
    public void homeButtonsAndBannersOpenTheirScreens() throws Exception {
        MainActivity main = launch();
        RecyclerView shown = main.findViewById(R.id.bannersRv);
        // Waits up to 10 s for the first banner to be bound and its image loaded before the
        // buttons are tried.
        assertTrue(AppHost.waitFor(() -> shown.findViewHolderForAdapterPosition(0) != null && ((ImageView) shown
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bannerImage)).getDrawable() != null, 10000));
        signIn();
        // buttons and screens are parallel arrays: the button at index i must open the screen at
        // index i.
        int[] buttons = {R.id.button1, R.id.button2, R.id.favorites_button, R.id.localSavedBtn};
        Class<?>[] screens = {LettersListFragment.class, SearchFragment.class, FavoritesFragment.class,
                SavedSongsLocalFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(main.findViewById(buttons[i]));
            // Comparing getClass exactly means a subclass of the expected screen would fail too.
            assertEquals(screens[i], shown(main).getClass());
            // Each round returns to the home menu so the next button is found on the same layout.
            back(main);
            assertTrue(shown(main) instanceof MainMenuFragment);
        }

        RecyclerView strip = main.findViewById(R.id.bannersRv);
        // The strip must hold exactly two banners, and the top banner area must be visible.
        assertTrue(AppHost.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2, 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.bannerTop).getVisibility());
        AppHost.waitFor(() -> strip.findViewHolderForAdapterPosition(0) != null, 5000);
        // The first banner opens an internal screen: ArtistsListFragment with letter B, taken from
        // the banner's extra data.
        tap(strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bannerImage));
        assertTrue(shown(main) instanceof ArtistsListFragment);
        assertEquals("B", shown(main).getArguments().getString("letter"));
        back(main);

        RecyclerView again = main.findViewById(R.id.bannersRv);
        // Scrolling first makes a view holder bind at position 1; the second banner is an external
        // link, so tapping it starts an ACTION_VIEW intent instead of changing the fragment.
        again.scrollToPosition(1);
        AppHost.waitFor(() -> again.findViewHolderForAdapterPosition(1) != null, 5000);
        tap(again.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.bannerImage));
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/guitar-news", link.getDataString());
    }

    @Test
    public void drawerToolbarAndHeaderFollowTheScreenAndTheUser() throws Exception {
        MainActivity main = launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Signed out, the header shows the signed-out text and the home screen has no up arrow.
        assertEquals(context.getString(R.string.drawer_signed_out), headerName(main));
        assertFalse(upArrow(main));

        // Choosing playlists while signed out starts FacebookActivity and leaves the home menu in
        // place.
        nav.getMenu().performIdentifierAction(R.id.nav_playlists, 0);
        assertEquals(FacebookActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(shown(main) instanceof MainMenuFragment);

        // signIn returns the signed-in user, whose name the header must then show.
        assertEquals("Alex Sample", signIn().name);
        assertEquals("Alex Sample", headerName(main));
        // items, screens and titles are parallel arrays; for each drawer item the test expects its
        // fragment, its title and the up arrow.
        int[] items = {R.id.nav_search, R.id.nav_letters, R.id.nav_favorites, R.id.nav_playlists, R.id.nav_history,
                R.id.nav_saved_songs, R.id.nav_settings, R.id.nav_profile};
        Class<?>[] screens = {SearchFragment.class, LettersListFragment.class, FavoritesFragment.class,
                PlaylistsListsFragment.class, HistoryFragment.class, SavedSongsLocalFragment.class,
                SettingsFragment.class, ProfileFragment.class};
        int[] titles = {R.string.home_search, R.string.select_letter, R.string.option_favorites,
                R.string.option_playlists, R.string.option_history, R.string.home_saved_songs,
                R.string.settings_title, R.string.profile_title};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Same fixed wait as in back, for the drawer's fragment change to finish.
            AppHost.waitFor(() -> false, 300);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(context.getString(titles[i]), main.getTitle().toString());
            assertTrue(upArrow(main));
        }

        // The loop ends on the profile screen, so its sign-out button is on screen here.
        tap(main.findViewById(R.id.profileSignOut));
        assertEquals(context.getString(R.string.drawer_signed_out), headerName(main));

        // The first ImageButton child of the toolbar is its navigation button; tapping it on the
        // profile screen must return to settings, the screen opened just before.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                break;
            }
        }
        assertTrue(shown(main) instanceof SettingsFragment);
        // Going home restores the home title and removes the up arrow.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        AppHost.waitFor(() -> false, 300);
        assertTrue(shown(main) instanceof MainMenuFragment);
        assertEquals(context.getString(R.string.option_home), main.getTitle().toString());
        assertFalse(upArrow(main));
    }

    @Test
    public void deepLinksOpenTheSongThePlaylistAndTheArtistSong() throws Exception {
        // A numeric tab link opens the tablature with tab_id 11; the title changes to the song
        // name only once its data loads.
        MainActivity main = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tabs.example/tab/11")));
        assertTrue(shown(main) instanceof TablatureFragment);
        assertEquals("11", shown(main).getArguments().getString("tab_id"));
        assertTrue(AppHost.waitFor(() -> "Morning Light".equals(String.valueOf(main.getTitle())), 10000));

        // As another user on the server, creates a public playlist and adds song 21 to it; the
        // first element of the payload carries the id and the share hash.
        post("/api/user", "owner-device", "{\"facebook_id\":\"owner\",\"name\":\"Owner\"}");
        JSONObject list = post("/api/playlists/new", "owner-device", "{\"name\":\"Road Trip\",\"is_public\":1}")
                .getJSONArray("payload").getJSONObject(0);
        post("/api/playlists/add", "owner-device", "{\"playlist_id\":" + list.getInt("id") + ",\"song_id\":21}");
        // The playlist link is opened by hash, and the list must show song 21's title once loaded.
        MainActivity second = AppHost.launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://tabs.example/playlist/" + list.getString("hash"))));
        assertTrue(shown(second) instanceof PlaylistSongsFragment);
        assertTrue(AppHost.waitFor(() -> AppHost.screenText(shown(second).getView()).contains("Paper Boats"), 10000));

        // A tab link whose id is not a number falls back to the home menu.
        MainActivity notANumber = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tabs.example/tab/abc")));
        assertTrue(shown(notANumber) instanceof MainMenuFragment);

        // An artist-and-song path is looked up on the server, so the fragment appears only after a
        // wait and must resolve to tab 22.
        MainActivity third = AppHost.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://tabs.example/blue-harbor/northern-wind")));
        assertTrue(AppHost.waitFor(() -> shown(third) instanceof TablatureFragment, 10000));
        assertEquals("22", shown(third).getArguments().getString("tab_id"));
    }

    @Test
    public void newPushTokenRegistersTheDevice() {
        // Builds the token service and hands it a new token; the app must store it under
        // verification_token and register a device with that token on the server.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onNewToken("push-token-1");
        assertTrue(AppHost.waitFor(() -> "push-token-1".equals(PrefsHelper.getString(context, "verification_token")), 10000));
        assertTrue(server.devices().containsKey("push-token-1"));
    }

    @Test
    public void packageBroadcastsAreLogged() throws Exception {
        launch();
        // A package-removed broadcast must log both the receiver event named after the action and
        // UNINSTALL_APP; each poll rereads the event store.
        new PackageBroadcastReceiver().onReceive(context,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
        assertTrue(AppHost.waitFor(() -> amplitudeEvents().contains("RECEIVER_" + Intent.ACTION_PACKAGE_REMOVED)
                && amplitudeEvents().contains("UNINSTALL_APP"), 10000));
    }

    @Test
    public void analyticsReachAmplitudeAndTheStandIns() throws Exception {
        MainActivity main = launch();
        // Right after launch the current analytics screen is the home menu fragment's simple class
        // name.
        assertEquals("MainMenuFragment", FirebaseAnalytics.getInstance(context).getCurrentScreen());
        tap(main.findViewById(R.id.button1));
        assertTrue(AppHost.waitFor(() -> amplitudeEvents().contains("MAIN_MENU_ACTION_CLICK"), 10000));
        signIn();
        // Signing in sets the crash reporter's user id, email and name from the signed-in user.
        assertEquals("100000000000042", Crashlytics.getUserIdentifier());
        assertEquals("alex.sample@example.com", Crashlytics.getUserEmail());
        assertEquals("Alex Sample", Crashlytics.getUserName());

        // Events logged through AnalyticsLogger must end up in the Amplitude store.
        AnalyticsLogger.logEvent("SHELL_TEST_EVENT");
        assertTrue(AppHost.waitFor(() -> amplitudeEvents().contains("SHELL_TEST_EVENT"), 10000));

        // Opening song 12 sets the analytics screen to the song title once loaded and records a
        // content view of type TablatureFragment.
        main.openSongDeepLink("12");
        assertTrue(AppHost.waitFor(() -> "Salt and Pine".equals(FirebaseAnalytics.getInstance(context).getCurrentScreen()), 10000));
        ContentViewEvent view = Answers.getInstance().getLastContentView();
        assertEquals("TablatureFragment", view.getContentType());
        assertEquals("Amber Road", view.getContentName());
    }
}
