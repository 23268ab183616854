/*
 * Drives the whole app through its screens under Robolectric: each test launches MainActivity
 * through the splash screen against the local song server, taps views, types into fields or calls
 * menu items, and then reads what the screen shows with screenText or what the local tables and
 * the server hold. Replies from the server arrive on other threads, so checks go through until,
 * which keeps running the main looper for up to ten seconds until the condition holds. The private
 * helpers at the end find the fragment in the content frame, its list rows, the tab text and the
 * toolbar, all through the field main that each test sets first.
 */
package com.mitalor.tabs.qtabs;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;
import com.mitalor.tabs.qtabs.camera.CameraPopupFragment;
import com.mitalor.tabs.qtabs.helpers.AppHelper;
import com.mitalor.tabs.qtabs.helpers.ArtistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.helpers.SongListDbHelper;
import com.mitalor.tabs.qtabs.helpers.TablatureScrollHelper;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import songserver.SongServer;

import static com.mitalor.tabs.qtabs.AppHost.screenText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensJobsTest extends AppTest {

    /**
     * Set by launch() at the start of each test; the helpers below read it.
     */
    private MainActivity main;

    @Test
    public void browseLetterArtistsSongsTab() throws Exception {
        main = launch();
        // button1 opens the letters list; row 2 is the letter whose screen title is then checked
        // as "B".
        tap(main.findViewById(R.id.button1));
        tapRow(list(LettersListFragment.class, R.id.my_recycler_view_letters), 2);
        RecyclerView artists = list(ArtistsListFragment.class, R.id.my_recycler_view);
        // screenText gives each row's name and song count on their own lines, in list order.
        assertTrue(until(() -> screenText(artists).equals("Blue Harbor\n(2)\nBramble Kings\n(1)\n")));
        assertEquals("B", main.getTitle().toString());
        // Loading the list also stores the artists in the local table in the order shown.
        assertEquals("Bramble Kings", new ArtistsDbHelper(context).getArtistsByLetter("B").get(1).getName());

        tapRow(artists, 0);
        RecyclerView songs = list(SongsListFragment.class, R.id.my_recycler_view);
        assertTrue(until(() -> screenText(songs).equals("Paper Boats\nBlue Harbor\nNorthern Wind\nBlue Harbor\n")));
        assertEquals("Northern Wind", new SongListDbHelper(context).getSongsByArtistId(2).get(1).getSongName());

        // The tap goes to the title view inside row 1, which opens Northern Wind.
        tap(row(songs, 1).findViewById(R.id.tvTitle));
        assertTrue(until(() -> tabText().contains("Northern wind is calling")));
        assertEquals("Northern Wind", toolbar().getTitle().toString());
    }

    @Test
    public void offlineShowsKeptListsAndNoUserNeedsLogin() throws Exception {
        main = launch();
        // The start clears these tables, so the rows put in here are the only ones the offline
        // lists can show.
        Artist kings = new Artist();
        kings.id = 3;
        kings.name = "Bramble Kings";
        kings.totalSongs = 1;
        new ArtistsDbHelper(context).insertArtist(kings, "B");
        Song waltz = new Song();
        waltz.id = 31;
        waltz.songName = "Old Town Waltz";
        waltz.artist = kings;
        new SongListDbHelper(context).insertSong(waltz);
        tap(main.findViewById(R.id.button1));

        // With no active network the app takes the offline path and reads the local tables.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapRow(list(LettersListFragment.class, R.id.my_recycler_view_letters), 2);
        RecyclerView kept = list(ArtistsListFragment.class, R.id.my_recycler_view);
        // Only the artist put in by hand is listed, with the toast that no connection was found.
        assertTrue(until(() -> screenText(kept).equals("Bramble Kings\n(1)\n")));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

        tapRow(kept, 0);
        RecyclerView keptSongs = list(SongsListFragment.class, R.id.my_recycler_view);
        assertTrue(until(() -> screenText(keptSongs).equals("Old Town Waltz\nBramble Kings\n")));
        ShadowToast.reset();
        // Adding a favourite without a signed-in user shows a toast, and the server receives no
        // favourite.
        tap(row(keptSongs, 0).findViewById(R.id.ibAddFavorite));
        assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
        assertTrue(server.favorites().isEmpty());
    }

    @Test
    public void searchShowsSectionsOrNoResults() throws Exception {
        // A public playlist with a hash is added so that search has a playlist to find; the
        // finally block removes it because the server is shared by all tests.
        SongServer.Playlist shared = new SongServer.Playlist();
        shared.id = 9001;
        shared.name = "Winter Songs";
        shared.isPublic = true;
        shared.hash = "winter9001";
        server.playlists().put(shared.id, shared);
        try {
            main = launch();
            tap(main.findViewById(R.id.button2));
            View screen = shown().getView();
            // "in" matches an artist, songs and the added playlist, so all three sections show and
            // the no-results text stays hidden.
            search(screen, "in");
            assertTrue(until(() -> screen.findViewById(R.id.recyclerViewSearchPlaylists).getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, screen.findViewById(R.id.noSearchResults).getVisibility());
            assertEquals("Bramble Kings\n", screenText(screen.findViewById(R.id.recyclerViewSearchArtists)));
            assertTrue(screenText(screen.findViewById(R.id.recyclerViewSearchSongs)).startsWith("Morning Light\nAmber Road\nSalt and Pine\n"));
            assertTrue(screenText(screen.findViewById(R.id.recyclerViewSearchPlaylists)).startsWith("Winter Songs\n"));

            // "zzz" matches nothing, so the sections are hidden and only the no-results text
            // shows.
            search(screen, "zzz");
            assertTrue(until(() -> screen.findViewById(R.id.recyclerViewSearchArtists).getVisibility() == View.GONE));
            assertEquals("No results\n", screenText(screen.findViewById(R.id.noSearchResults)));
            assertEquals(View.GONE, screen.findViewById(R.id.recyclerViewSearchSongs).getVisibility());

            ShadowToast.reset();
            // With nothing listening on the port the search fails: a toast is expected, and the
            // latest dialog must be closed.
            serverDown(() -> search(screen, "in"));
            assertTrue(until(() -> ShadowToast.shownToastCount() > 0 && !ShadowDialog.getLatestDialog().isShowing()));
        } finally {
            server.playlists().remove(shared.id);
        }
    }

    @Test
    public void saveSongThenOpenOfflineKeepFontAndDelete() throws Exception {
        main = launch();
        // Opens the tab screen for song id 21 as a deep link would.
        main.openSongDeepLink("21");
        assertTrue(until(() -> tabText().contains("Paper boats")));
        toolbar().getMenu().performIdentifierAction(R.id.action_save_local, 0);
        assertEquals("Song saved on this device", ShadowToast.getTextOfLatestToast());
        main.openSongDeepLink("11");
        assertTrue(until(() -> tabText().contains("Morning light")));
        toolbar().getMenu().performIdentifierAction(R.id.action_save_local, 0);

        // Two back presses leave both tab screens, so the home button below can be tapped.
        main.onBackPressed();
        main.onBackPressed();
        tap(main.findViewById(R.id.localSavedBtn));
        RecyclerView saved = list(SavedSongsLocalFragment.class, R.id.my_recycler_view);
        // Both saved songs are listed, Morning Light first.
        assertTrue(until(() -> screenText(saved).equals("Morning Light\nAmber Road\nPaper Boats\nBlue Harbor\n")));

        // Going offline means the tab below can come only from the saved row.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Row 1 is Paper Boats, the first song saved.
        tap(row(saved, 1).findViewById(R.id.tvName));
        assertTrue(tabText().contains("Paper boats on a Sunday"));
        ViewGroup bar = shown().getView().findViewById(R.id.foldingTabBarView);
        // the main button unfolds the bar, an item picks its page (0 speed, 1 font), then "less" / "more"
        tap(bar.getChildAt(1));
        tap(bar.getChildAt(3));
        tap(bar.getChildAt(0));
        tap(bar.getChildAt(1));
        tap(bar.getChildAt(4));
        tap(bar.getChildAt(2));
        // Expected net effect of the taps: speed one lower and font size one higher than the 15
        // and 18 a new saved song gets, so 14 and 19, already written to the table.
        Song kept = new OfflineSongsDbHelper(context).getSong(21);
        assertEquals(14, (int) kept.getSpeed());
        assertEquals(19, (int) kept.getFontSize());

        main.onBackPressed();
        RecyclerView again = list(SavedSongsLocalFragment.class, R.id.my_recycler_view);
        // Each pass deletes the first row and confirms; after the first the list shows Paper Boats
        // only, and after the second it is empty.
        for (String left : new String[] {"Paper Boats\nBlue Harbor\n", ""}) {
            tap(row(again, 0).findViewById(R.id.delete_song_local));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(until(() -> screenText(again).equals(left)));
        }
        assertTrue(new OfflineSongsDbHelper(context).getAllSongs().isEmpty());
    }

    @Test
    public void loginCreatesUserProfileShowsItSignOut() throws Exception {
        main = launch();
        User user = signIn();
        // The server keys users by a number, while User keeps the id as a string.
        JsonObject stored = server.users().get(Integer.parseInt(user.id));
        assertEquals("alex.sample@example.com", stored.get("email").getAsString());
        // The signed-in user is kept in preferences as JSON under userModel.
        assertTrue(PrefsHelper.getString(context, "userModel").contains("\"id\":\"" + user.id + "\""));

        drawer(R.id.nav_profile);
        View profile = shown().getView();
        assertTrue(shown() instanceof ProfileFragment);
        assertEquals("Alex Sample\nalex.sample@example.com\nSign out\n", screenText(profile));

        tap(profile.findViewById(R.id.profileSignOut));
        assertFalse(User.getInstance().isLogged());
        // Signing out removes the stored user but keeps the playlists-popup flag that launch()
        // set.
        assertNull(PrefsHelper.getString(context, "userModel"));
        assertTrue(PrefsHelper.getBoolean(context, "user_feature_playlists"));
        // With no user signed in, the call is expected to return a user that is not logged in.
        assertFalse(AppHelper.getInstance().updateUserOnServer(main, null).isLogged());
        assertEquals(context.getString(R.string.profile_signed_out) + "\n", screenText(profile));
        assertEquals("Not signed in", ((TextView) main.findViewById(R.id.navHeaderName)).getText().toString());
    }

    @Test
    public void settingsAreReadByTheOtherScreens() throws Exception {
        main = launch();
        drawer(R.id.nav_settings);
        View settings = shown().getView();
        ((Spinner) settings.findViewById(R.id.settingsInstrument)).setSelection(1);
        assertTrue(until(() -> User.getInstance().useUkelele(context)));
        ((SeekBar) settings.findViewById(R.id.settingsFontSize)).setProgress(24 - 8);
        ((SeekBar) settings.findViewById(R.id.settingsSpeed)).setProgress(20 - 1);
        assertEquals("24", ((TextView) settings.findViewById(R.id.settingsFontSizeValue)).getText().toString());
        assertEquals(24, PrefsHelper.getIntOrZero(context, "tab_font_size"));
        assertEquals(20, PrefsHelper.getIntOrZero(context, "autoscroll_speed"));

        // A new scroll helper takes its speed from the stored setting, 20 here.
        assertEquals(20, (int) new TablatureScrollHelper(main, 11, null, null, null, null).scrollSpeed);

        // Opening settings again shows the stored values, not the defaults.
        drawer(R.id.nav_settings);
        assertEquals("Instrument\nukulele\nTablature font size\n24\nAuto-scroll speed\n20\n", screenText(shown().getView()));

        main.openSongDeepLink("11");
        assertTrue(until(() -> !tabText().isEmpty()));
        // The tab text takes the stored font size of 24.
        assertEquals(24f, ((TextView) shown().getView().findViewById(R.id.textViewTablature)).getTextSize(), 0.01f);
    }

    @Test
    public void recordItemShowsCameraRecordsAndHidesIt() throws Exception {
        main = launch();
        main.openSongDeepLink("41");
        assertTrue(until(() -> tabText().contains("Seven bridges")));
        // The record item opens the camera popup; the same item closes it again below.
        toolbar().getMenu().performIdentifierAction(R.id.action_record_video, 0);
        AppHost.waitFor(() -> false, 200);
        CameraPopupFragment popup = (CameraPopupFragment) main.getSupportFragmentManager().findFragmentById(R.id.popup_camera);
        SurfaceView preview = (SurfaceView) popup.getView();
        // the host makes the preview surface
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The recorder is a private field, so it is read through reflection.
        Field field = CameraPopupFragment.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(popup));
        File out = popup.getOutputFile();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(out.getAbsolutePath(), recorder.getOutputPath());
        assertEquals(context.getFilesDir(), out.getParentFile());
        ShadowCamera camera = shadowOf(recorder.getCamera());
        assertTrue(camera.isPreviewing());

        // Closing the popup ends the fragment's view, whose reset() releases the recorder and the
        // camera.
        toolbar().getMenu().performIdentifierAction(R.id.action_record_video, 0);
        AppHost.waitFor(() -> false, 200);
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.popup_camera));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertTrue(camera.isReleased());
    }

    private Fragment shown() {
        // flContent holds the screen now shown.
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    private RecyclerView list(Class<? extends Fragment> screen, int id) {
        // Waits up to ten seconds for a fragment of the given class with a view, then looks up the
        // list in whatever is shown.
        AppHost.waitFor(() -> screen.isInstance(shown()) && shown().getView() != null, 10000);
        return shown().getView().findViewById(id);
    }

    private View row(RecyclerView list, int position) {
        // Null when that position is not laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private String tabText() {
        // An empty string when the tab screen is not the one shown.
        View view = shown() instanceof TablatureFragment ? shown().getView() : null;
        return view == null ? "" : ((TextView) view.findViewById(R.id.textViewTablature)).getText().toString();
    }

    private Toolbar toolbar() {
        return main.findViewById(R.id.toolbar);
    }

    private void drawer(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.waitFor(() -> false, 300);
    }

    /**
     * Gives every screen check the same ten-second limit.
     */
    private static boolean until(BooleanSupplier condition) {
        return AppHost.waitFor(condition, 10000);
    }

    private static void search(View screen, String query) {
        EditText field = screen.findViewById(R.id.searchField);
        field.setText(query);
        // The search action is sent as the keyboard's search key would send it.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static void tapRow(RecyclerView list, int position) {
        // Waits until the row is laid out, so it has a size and position.
        AppHost.waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null, 10000);
        View row = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row, in the list's coordinates, which are the ones dispatchTouchEvent
        // uses.
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Up follows down after 50 ms, well under the long-press delay, so the list sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the click and the screen change it starts run on the main looper.
        AppHost.waitFor(() -> false, 200);
    }
}
