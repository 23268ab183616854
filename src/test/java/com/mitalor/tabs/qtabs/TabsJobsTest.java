/*
 * Exercises song-level features under Robolectric: the tablature screen with its chord links,
 * one-time guide, double-tap control and folding tab bar, then favorites, the full life of a
 * playlist, and history. Songs are opened with openSongDeepLink, and openSong waits until a new
 * TablatureFragment shows chord links, so the song's content has loaded. Results are checked on
 * screen through view text and on the test server through its favorites and playlists maps.
 * Helpers find views by child position in the tab bar and toolbar, or by the text of the attached
 * rows of a list. Most tests set user_guide_tablatures before launch, while the first test leaves
 * it unset and sees the guide.
 */
package com.mitalor.tabs.qtabs;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mitalor.chorddroid.ChordView;
import com.mitalor.tabs.qtabs.adapters.SongsDragAdapter;
import com.mitalor.tabs.qtabs.helpers.Navigator;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.qtabs.tabs.qtabs.R;
import com.srx.widget.TabBarView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import songserver.SongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsJobsTest extends AppTest {

    /**
     * Upper bound in milliseconds for every poll in these tests.
     */
    private static final long WAIT = 10000;

    @Test
    public void tablatureChordsOpenTheChordDialogAndTheGuideShowsOnce() throws Exception {
        MainActivity main = launch();
        TablatureFragment tab = openSong(main, "12");
        String guide = context.getString(R.string.guide_double_tap_text);
        // With the guide preference unset, the first tablature shows the double-tap guide; tapping
        // child 4 of the fragment's root must bring up the tab bar guide.
        assertTrue(AppHost.screenText(tab.getView()).contains(guide));
        tap(((ViewGroup) tab.getView()).getChildAt(4));
        assertTrue(AppHost.screenText(tab.getView()).contains(context.getString(R.string.guide_tabbar_use_text)));

        TextView text = tabText(tab);
        // Chord names come from the clickable spans, in text order.
        assertEquals(Arrays.asList("G", "Em", "C", "D", "G", "E7#9"), chords(text));
        // With the default instrument the chord dialog draws six frets; after instrument index 1
        // is set it draws four.
        tapChord(text, "G");
        assertEquals(6, ((ChordView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getFrets().length);
        PrefsHelper.setInt(context, "instrument_key", 1);
        tapChord(text, "Em");
        assertEquals(4, ((ChordView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getFrets().length);
        // E7#9 has no chord shape, so a toast appears instead of a dialog.
        tapChord(text, "E7#9");
        assertEquals(context.getString(R.string.action_chord_not_found), ShadowToast.getTextOfLatestToast());

        // Opening another song no longer shows the guide, so it appears only once.
        assertFalse(AppHost.screenText(openSong(main, "11").getView()).contains(guide));
    }

    @Test
    public void tablatureDoubleTapTitleAndTabBar() throws Exception {
        PrefsHelper.setBoolean(context, "user_guide_tablatures", true);
        MainActivity main = launch();
        TablatureFragment tab = openSong(main, "11");
        TextView text = tabText(tab);
        ImageView play = tab.getView().findViewById(R.id.ivSliderAction);
        // Two clicks count as a double tap: the first pair must switch the slider icon to play,
        // the second pair to pause.
        text.performClick();
        text.performClick();
        assertEquals(R.drawable.ic_play_white, shadowOf(play.getDrawable()).getCreatedFromResId());
        text.performClick();
        text.performClick();
        assertEquals(R.drawable.ic_pause_white, shadowOf(play.getDrawable()).getCreatedFromResId());
        openArtistFromTitle(main, "Morning Light");

        // Tab bar children: 0 less, 1 main (unfolds), 2 more, 3-7 items 0-4; pages 0 speed, 1 font, 2 chords.
        TabBarView bar = tab.getView().findViewById(R.id.foldingTabBarView);
        // On the speed page one click on more shows 16, and two clicks on less bring th's scroll
        // speed to 14, so each click moves it by one.
        bar.getChildAt(2).performClick();
        assertEquals("16", ((TextView) tab.getView().findViewById(R.id.ivSliderSpeed)).getText().toString());
        bar.getChildAt(0).performClick();
        bar.getChildAt(0).performClick();
        assertEquals(14, tab.th.getScrollSpeed());
        float size = text.getTextSize();
        // Item 1 selects the font page, where more must enlarge the tablature text.
        tabBarItem(bar, 1);
        bar.getChildAt(2).performClick();
        assertTrue(text.getTextSize() > size);
        // Item 3 then more moves every chord up a semitone, for example Am to A#m and E to F,
        // without changing the title; less brings the original chords back.
        tabBarItem(bar, 3);
        bar.getChildAt(2).performClick();
        assertEquals(Arrays.asList("A#m", "C#", "G#", "D#", "A#m", "C#", "G#", "F"), chords(text));
        assertEquals("Morning Light", main.getTitle().toString());
        bar.getChildAt(0).performClick();
        assertEquals(Arrays.asList("Am", "C", "G", "D", "Am", "C", "G", "E"), chords(text));
        // Item 4 shares the song, and the shared text must end with the song's tab link.
        tabBarItem(bar, 4);
        assertTrue(shared(main).endsWith("tabs.example/tab/11"));

        Fragment before = shown(main);
        // A non-numeric id still replaces the screen with a TablatureFragment, one that never gets
        // a view; back must return to the exact previous fragment.
        main.openSongDeepLink("eleven");
        assertTrue(AppHost.waitFor(() -> shown(main) != before && shown(main) instanceof TablatureFragment, WAIT));
        assertNull(shown(main).getView());
        main.onBackPressed();
        assertTrue(AppHost.waitFor(() -> shown(main) == before, WAIT));
    }

    @Test
    public void favoritesAreAddedFromTheTablatureListedAndEachHeartTogglesItsOwnSong() throws Exception {
        PrefsHelper.setBoolean(context, "user_guide_tablatures", true);
        MainActivity main = launch();
        openSong(main, "11");
        // Signed out, adding a favorite only shows the need-login toast.
        menu(main, R.id.action_add_favorites);
        assertEquals(context.getString(R.string.message_need_login), ShadowToast.getTextOfLatestToast());

        // The server keys favorites by the numeric user id, then by song id.
        int user = Integer.parseInt(signIn().id);
        openSong(main, "11");
        menu(main, R.id.action_add_favorites);
        assertTrue(AppHost.waitFor(() -> server.favorites().getOrDefault(user, Collections.emptyMap()).containsKey(11), WAIT));
        Navigator.openFavorites();
        assertTrue(shows(main, FavoritesFragment.class, "Morning Light"));
        openSong(main, "11");
        openArtistFromTitle(main, "Morning Light");
        // On the artist's song list each heart toggles only its own row's song: 11 goes out, then
        // 12 comes in.
        tap(inRow(main, R.id.my_recycler_view, "Morning Light", R.id.ibAddFavorite));
        assertTrue(AppHost.waitFor(() -> !server.favorites().getOrDefault(user, Collections.emptyMap()).containsKey(11), WAIT));
        tap(inRow(main, R.id.my_recycler_view, "Salt and Pine", R.id.ibAddFavorite));
        assertTrue(AppHost.waitFor(() -> server.favorites().getOrDefault(user, Collections.emptyMap()).containsKey(12), WAIT));
        // Puts song 11 straight back into the server's store, so the favorites list loaded next
        // holds both songs.
        server.favorites().get(user).put(11, 99);
        Navigator.openFavorites();
        assertTrue(shows(main, FavoritesFragment.class, "Morning Light"));
        tap(inRow(main, R.id.my_recycler_view, "Salt and Pine", R.id.ibAddFavorite));
        tap(inRow(main, R.id.my_recycler_view, "Morning Light", R.id.ibAddFavorite));
        // Both hearts on the favorites screen remove their songs, and both rows must leave the
        // screen.
        assertTrue(AppHost.waitFor(() -> server.favorites().get(user).isEmpty(), WAIT));
        String left = AppHost.screenText(shown(main).getView());
        assertFalse(left, left.contains("Salt and Pine") || left.contains("Morning Light"));
    }

    @Test
    public void playlistIsMadeFilledReorderedSharedOpenedByHashAndDeleted() throws Exception {
        PrefsHelper.setBoolean(context, "user_guide_tablatures", true);
        MainActivity main = launch();
        signIn();
        Navigator.openPlaylists();
        AppHost.waitFor(() -> shown(main) instanceof PlaylistsListsFragment, WAIT);
        // The nanoTime suffix keeps the name unique, so the lookup by name on the server finds
        // only this playlist.
        String name = "Trip " + System.nanoTime();
        tap(shown(main).getView().findViewById(R.id.floating_action_button));
        // The form's view holds the name field at child 0 and the public switch at child 1.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(form).getView()).getChildAt(0)).setText(name);
        ((Switch) ((ViewGroup) shadowOf(form).getView()).getChildAt(1)).setChecked(true);
        tap(form.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(shows(main, PlaylistsListsFragment.class, name));
        SongServer.Playlist list = server.playlists().values().stream().filter(p -> p.name.equals(name)).findFirst().get();
        assertTrue(list.isPublic);

        // Adds 11, 12 and 11 again; waiting for a new toast each round makes each add finish
        // before the next, and the repeated 11 is refused with the duplicate toast.
        for (String song : new String[] {"11", "12", "11"}) {
            openSong(main, song);
            int toasts = ShadowToast.shownToastCount();
            menu(main, R.id.action_playlist_add);
            ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
            for (int i = 0; i < items.getCount(); i++) {
                if (name.equals(((Playlist) items.getItem(i)).name)) {
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
                }
            }
            assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts, WAIT));
        }
        assertEquals(Arrays.asList(11, 12), list.songs);
        assertEquals(context.getString(R.string.action_playlist_added_song_duplicated), ShadowToast.getTextOfLatestToast());

        Navigator.openPlaylists();
        assertTrue(shows(main, PlaylistsListsFragment.class, name));
        tap(inRow(main, R.id.playlist_recycler_view, name, R.id.tvTitle));
        assertTrue(shows(main, PlaylistSongsFragment.class, "Salt and Pine"));
        // After row 0 is moved to 1 and the moved holder is cleared, the new order goes to the
        // server, which must then list 12 before 11.
        RecyclerView songs = shown(main).getView().findViewById(R.id.my_recycler_view);
        ((SongsDragAdapter) songs.getAdapter()).onItemMoved(0, 1);
        ((SongsDragAdapter.SongViewHolder) songs.findViewHolderForAdapterPosition(1)).onItemClear();
        assertTrue(AppHost.waitFor(() -> list.songs.equals(Arrays.asList(12, 11)), WAIT));
        // Deleting Salt and Pine and confirming must leave only song 11.
        tap(inRow(main, R.id.my_recycler_view, "Salt and Pine", R.id.delete_song));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppHost.waitFor(() -> list.songs.equals(Collections.singletonList(11)), WAIT));
        assertTrue(shows(main, PlaylistSongsFragment.class, "Morning Light") && !AppHost.screenText(songs).contains("Salt and Pine"));

        menu(main, R.id.action_share);
        String link = shared(main);
        assertTrue(link, link.endsWith("tabs.example/playlist/" + list.hash));
        Fragment byId = shown(main);
        main.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link.substring(link.indexOf("https://")))));
        assertTrue(shows(main, PlaylistSongsFragment.class, "Morning Light") && shown(main) != byId);

        Navigator.openPlaylists();
        assertTrue(shows(main, PlaylistsListsFragment.class, name));
        // The playlist row's delete button uses the delete_song id; after confirming, the server
        // must drop the playlist.
        tap(inRow(main, R.id.playlist_recycler_view, name, R.id.delete_song));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(AppHost.waitFor(() -> !server.playlists().containsKey(list.id), WAIT));
    }

    @Test
    public void historyShowsTheOpenedSongsAndArtists() throws Exception {
        PrefsHelper.setBoolean(context, "user_guide_tablatures", true);
        MainActivity main = launch();
        signIn();
        // History is opened with the server down, and the latest dialog must end up hidden.
        serverDown(Navigator::openHistory);
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT));

        openSong(main, "41");
        openSong(main, "21");
        Navigator.openHistory();
        assertTrue(shows(main, HistoryFragment.class, "Paper Boats"));
        String songs = AppHost.screenText(shown(main).getView().findViewById(R.id.recyclerViewSearchSongs));
        // Songs are listed most recent first: 21 was opened after 41, so Paper Boats must come
        // before Seven Bridges.
        assertTrue(songs, songs.indexOf("Paper Boats") < songs.indexOf("Seven Bridges"));
        String artists = AppHost.screenText(shown(main).getView().findViewById(R.id.recyclerViewSearchArtists));
        assertTrue(artists, artists.indexOf("Blue Harbor") >= 0 && artists.indexOf("Blue Harbor") < artists.indexOf("7 Lanterns"));
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * Polls until the shown fragment is of the given class, has a view, and that view's text
     * contains text.
     */
    private static boolean shows(MainActivity main, Class<?> screen, String text) {
        return AppHost.waitFor(() -> screen.isInstance(shown(main)) && shown(main).getView() != null
                && AppHost.screenText(shown(main).getView()).contains(text), WAIT);
    }

    private static TablatureFragment openSong(MainActivity main, String id) {
        // The previous fragment is kept so the wait needs a new instance, and non-empty chords
        // show the tablature text has loaded; if that does not happen within WAIT, the test fails.
        Fragment before = shown(main);
        main.openSongDeepLink(id);
        assertTrue(AppHost.waitFor(() -> shown(main) != before && shown(main) instanceof TablatureFragment
                && shown(main).getView() != null && !chords(tabText((TablatureFragment) shown(main))).isEmpty(), WAIT));
        return (TablatureFragment) shown(main);
    }

    /**
     * Taps the toolbar text equal to title, which opens the artist's song list; the Salt and Pine
     * check ties this helper to that artist.
     */
    private static void openArtistFromTitle(MainActivity main, String title) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView && title.equals(((TextView) toolbar.getChildAt(i)).getText().toString())) {
                tap(toolbar.getChildAt(i));
            }
        }
        assertTrue(shows(main, SongsListFragment.class, "Salt and Pine"));
    }

    private static TextView tabText(TablatureFragment tab) {
        return tab.getView().findViewById(R.id.textViewTablature);
    }

    private static ClickableSpan[] links(TextView text) {
        Spanned s = (Spanned) text.getText();
        ClickableSpan[] links = s.getSpans(0, s.length(), ClickableSpan.class);
        // getSpans gives no reading order, so the spans are sorted by their start.
        Arrays.sort(links, Comparator.comparingInt(s::getSpanStart));
        return links;
    }

    private static List<String> chords(TextView text) {
        List<String> names = new ArrayList<>();
        // Before the tablature loads the text may be plain, which gives no chords.
        if (text.getText() instanceof Spanned) {
            Spanned s = (Spanned) text.getText();
            for (ClickableSpan link : links(text)) {
                names.add(s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
            }
        }
        return names;
    }

    private static void tapChord(TextView text, String name) {
        // Uses the first chord with that name; a missing name gives index -1 and an exception.
        links(text)[chords(text).indexOf(name)].onClick(text);
    }

    private static void tabBarItem(TabBarView bar, int item) {
        // Child 1 unfolds the bar, and the items start at child 3.
        bar.getChildAt(1).performClick();
        bar.getChildAt(3 + item).performClick();
    }

    private static void menu(MainActivity main, int id) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        // Same fixed wait as elsewhere, for the menu action to take effect.
        AppHost.waitFor(() -> false, 200);
    }

    private static String shared(MainActivity main) {
        // Sharing starts a chooser; the share intent sits in its EXTRA_INTENT and the link text in
        // that intent's EXTRA_TEXT. Each call consumes that start.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    private static View inRow(MainActivity main, int list, String text, int id) {
        // Only the rows attached to the list are searched; the first match wins, and no match
        // fails the test.
        RecyclerView rows = shown(main).getView().findViewById(list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppHost.screenText(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
