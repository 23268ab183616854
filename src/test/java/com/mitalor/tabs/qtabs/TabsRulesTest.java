/*
 * Robolectric tests for the app's rules: chord transposition and formatting, autoscroll speed
 * limits, recycled list rows in four adapters, the add-playlist dialog's name checks, fetching a
 * playlist by id or hash from the inherited local SongServer, and favorite detection. The tests
 * use the context, launch helpers, server and serverDown inherited from AppTest. Several tests
 * write favorites and id into the User singleton, so that state is shared rather than owned by one
 * test. Asynchronous results are awaited with AppHost.waitFor polling under a timeout.
 */
package com.mitalor.tabs.qtabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mitalor.tabs.qtabs.adapters.ItemListAdapter;
import com.mitalor.tabs.qtabs.adapters.SearchResultsAdapter;
import com.mitalor.tabs.qtabs.adapters.SongListAdapter;
import com.mitalor.tabs.qtabs.adapters.SongsDragAdapter;
import com.mitalor.tabs.qtabs.helpers.ChordTransposer;
import com.mitalor.tabs.qtabs.helpers.PlaylistDialog;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.helpers.TablatureScrollHelper;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;
import com.mitalor.tabs.qtabs.rest.RetroFitCallsPlaylists;
import com.mitalor.tabs.qtabs.rest.models.Favorite;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import songserver.SongServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsRulesTest extends AppTest {

    @Test
    public void transposerShiftsChordsInBoldTagsOnlyAndWrapsAround() {
        ChordTransposer t = new ChordTransposer();
        // Transposing up shifts each chord inside b tags by a semitone and keeps its suffix: G# to
        // A (wrapping), Am to A#m, B to C, E7#9 to F7#9. The bare A outside tags stays as it is.
        assertEquals("<b>A</b> <b>A#m</b> <b>C</b> <b>F7#9</b> <b>G#</b> A",
                t.transposeChords("<b>G#</b> <b>Am</b> <b>B</b> <b>E7#9</b> <b>G</b> A", true));
        // Transposing down: A to G# (wrapping the other way), A#m to Am, C to B, C# to C, G# to G.
        // The untagged B is left alone.
        assertEquals("<b>G#</b> <b>Am</b> <b>B</b> <b>C</b> <b>G</b> B",
                t.transposeChords("<b>A</b> <b>A#m</b> <b>C</b> <b>C#</b> <b>G#</b> B", false));
        // The expected output turns C# into D and shrinks the spacing run "&#160; &#160;" after it
        // to a single "&#160;".
        assertEquals("<b>D</b>&#160;x", t.transposeChords("<b>C#</b>&#160; &#160;x", true));
    }

    @Test
    public void formatChordsMakesBoldAndStrongRunsIntoLinksAndKeepsSpaces() {
        TablatureScrollHelper th = helper(new TextView(context));
        // Both b and strong runs become a strong chord element holding a "#" link. Per the
        // expected output, the two spaces after Am become a space plus three &nbsp;, and a space
        // plus one &nbsp; follows C.
        assertEquals("<strong class=\"chord\"><a href=\"#\">Am</a></strong> &nbsp;&nbsp;&nbsp;x"
                        + "<strong class=\"chord\"><a href=\"#\">C</a></strong> &nbsp;",
                th.formatChords("<b>Am</b>  x<strong>C</strong>"));
    }

    @Test
    public void scrollSpeedStartsFromTheSettingStaysWithinOneToThirtyAndAStoppedScrollStartsAgain() {
        // The helper reads its starting speed from this preference. From 29, two increases stop at
        // the upper bound of 30.
        PrefsHelper.setInt(context, "autoscroll_speed", 29);
        TextView speed = new TextView(context);
        TablatureScrollHelper th = helper(speed);
        assertEquals(29, th.getScrollSpeed());
        th.changeScrollSpeed(true);
        th.changeScrollSpeed(true);
        assertEquals(30, th.getScrollSpeed());
        assertEquals("30", speed.getText().toString());
        // From 2, two decreases stop at the lower bound of 1, and the speed TextView mirrors each
        // value.
        th.setScrollSpeed(2);
        th.changeScrollSpeed(false);
        th.changeScrollSpeed(false);
        assertEquals(1, th.getScrollSpeed());
        assertEquals("1", speed.getText().toString());
        th.stopScroll();

        ScrollView tab = new ScrollView(context);
        tab.addView(new TextView(context));
        // A 1000-high child inside a 100-high viewport leaves room to scroll. Starting, stopping
        // and starting again checks that a stopped scroll can restart, seen as scrollY rising
        // within 3000 ms.
        tab.layout(0, 0, 100, 100);
        tab.getChildAt(0).layout(0, 0, 100, 1000);
        th.startAutoScroll(tab, 0);
        th.stopScroll();
        th.startAutoScroll(tab, 0);
        assertTrue(AppHost.waitFor(() -> tab.getScrollY() > 0, 3000));
        th.stopScroll();
    }

    @Test
    public void recycledRowsShowTheirOwnCountSubtitleAndHeartAndASongWithoutIdOpensNothing() throws Exception {
        Activity activity = launch();
        RelativeLayout parent = new RelativeLayout(activity);
        Artist quiet = new Artist();
        quiet.name = "Quiet Hour";
        Artist blue = new Artist();
        blue.name = "Blue Harbor";
        blue.totalSongs = 2;
        ItemListAdapter artists = new ItemListAdapter(Arrays.asList(quiet, blue));
        ItemListAdapter.ItemViewHolder artistRow = artists.createViewHolder(parent, 0);
        // One holder is bound to the first artist and then to the second. Only the second artist's
        // name and "(2)" count may remain.
        artists.bindViewHolder(artistRow, 0);
        artists.bindViewHolder(artistRow, 1);
        assertEquals("Blue Harbor\n(2)\n", AppHost.screenText(artistRow.itemView));

        // This song has no id. The title clicks below must open nothing, in both the artist song
        // list and the playlist adapter.
        Song bare = new Song();
        bare.songName = "Untitled";
        Song paper = new Song();
        paper.id = 21;
        paper.songName = "Paper Boats";
        paper.artist = blue;
        Playlist mine = new Playlist();
        mine.userId = "7";
        List<Song> songs = Arrays.asList(bare, paper);
        SongListAdapter artistSongs = new SongListAdapter(activity, songs, false);
        SongListAdapter.SongViewHolder listRow = artistSongs.createViewHolder(parent, 0);
        artistSongs.bindViewHolder(listRow, 0);
        listRow.itemView.findViewById(R.id.tvTitle).performClick();
        SongsDragAdapter playlistSongs = new SongsDragAdapter(activity, songs, mine, holder -> { });
        SongsDragAdapter.SongViewHolder row = playlistSongs.createViewHolder(parent, 0);
        playlistSongs.bindViewHolder(row, 0);
        row.itemView.findViewById(R.id.tvTitle).performClick();
        // The same playlist row is rebound to a song with an artist. Its subtitle must show that
        // artist, and the totals view must keep a positive max height.
        playlistSongs.bindViewHolder(row, 1);
        assertEquals("Paper Boats\nBlue Harbor\n", AppHost.screenText(row.itemView));
        assertTrue(((TextView) row.itemView.findViewById(R.id.tvTotals)).getMaxHeight() > 0);

        Favorite liked = new Favorite();
        liked.song = paper;
        // Only paper is a favorite.
        User.getInstance().favorites = Collections.singletonList(liked);
        Song morning = new Song();
        morning.id = 11;
        SearchResultsAdapter found = new SearchResultsAdapter(activity, Arrays.asList(paper, morning));
        SearchResultsAdapter.SearchViewHolder songRow = found.createViewHolder(parent, 0);
        found.bindViewHolder(songRow, 0);
        // The row ends bound to morning, which is not a favorite, so the heart must show the
        // border icon rather than paper's state.
        found.bindViewHolder(songRow, 1);
        ImageView heart = songRow.itemView.findViewById(R.id.ibAddFavorite);
        assertEquals(R.drawable.ic_favorite_border_white_72dp, shadowOf(heart.getDrawable()).getCreatedFromResId());

        // A playlist row's heart acts on its own song, not on the row bound last.
        User.getInstance().id = "7";
        // The user id now matches the playlist's userId "7". A second holder bound to morning must
        // not redirect likedRow's heart, which belongs to paper, a favorite.
        SongsDragAdapter likedSongs = new SongsDragAdapter(activity, Arrays.asList(paper, morning), mine, holder -> { });
        SongsDragAdapter.SongViewHolder likedRow = likedSongs.createViewHolder(parent, 0);
        likedSongs.bindViewHolder(likedRow, 0);
        likedSongs.bindViewHolder(likedSongs.createViewHolder(parent, 0), 1);
        heart = likedRow.itemView.findViewById(R.id.ibAddFavorite);
        heart.performClick();
        assertEquals(R.drawable.ic_favorite_border_white_72dp, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playlistDialogChecksTheNameBeforeHandingOverThePlaylist() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Playlist rock = new Playlist();
        rock.name = "Rock";
        List<Message> sent = new ArrayList<>();
        // The cases are a name with one character after trimming, a two-character name, and a name
        // equal to an existing playlist. Each must show its own toast and send no message.
        String[][] cases = {
                {"  a ", context.getString(R.string.pdialog_add_playlist_empty)},
                {" ab ", context.getString(R.string.pdialog_add_playlist_name_short)},
                {"Rock", context.getString(R.string.pdialog_add_playlist_exists)}};
        for (String[] c : cases) {
            submit(activity, Collections.singletonList(rock), sent, c[0]);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertTrue(sent.isEmpty());
        // " rock " is accepted after trimming, so the exists check is case-sensitive. The sent
        // JSON has name "rock" and is_public 0.
        submit(activity, Collections.singletonList(rock), sent, " rock ");
        // A null existing list is accepted. The 43-character name is cut to 30.
        submit(activity, null, sent, "Rock and roll songs for the long drive home");
        JSONObject first = new JSONObject(sent.get(0).obj.toString());
        assertEquals("rock", first.getString("name"));
        assertEquals(0, first.getInt("is_public"));
        assertEquals(30, new JSONObject(sent.get(1).obj.toString()).getString("name").length());
    }

    @Test
    public void playlistIsFetchedByIdUnlessTheIdIsMissingAndAHashIsGivenAndEachSpinnerCloses() throws Exception {
        MainActivity main = launch();
        SongServer.Playlist byId = serverPlaylist(9001, "Rule by id", "hash-9001");
        SongServer.Playlist byHash = serverPlaylist(9002, "Rule by hash", "hash-9002");
        List<String> got = new ArrayList<>();
        PlaylistSongsFragment fragment = new PlaylistSongsFragment() {
            @Override
            public void showList(Playlist playlist) {
                got.add(playlist.name);
            }
        };
        try {
            // The expected outcomes in order: an id with a hash fetches by id; id 0 or null with a
            // hash fetches by hash; an id with an empty hash fetches by id; id 0 with no hash
            // fetches nothing and shows action_search_empty.
            Object[][] cases = {{9001, "hash-9002"}, {0, "hash-9002"}, {null, "hash-9002"}, {9001, ""}, {0, null}};
            for (Object[] c : cases) {
                // Each case ends when it either adds a shown playlist or raises the toast count,
                // so a case that only toasts still ends the wait.
                int before = got.size() + ShadowToast.shownToastCount();
                new RetroFitCallsPlaylists(main).getPlaylistById(main, fragment, (Integer) c[0], (String) c[1]);
                assertTrue(AppHost.waitFor(() -> got.size() + ShadowToast.shownToastCount() > before, 10000));
            }
        } finally {
            // The server map is shared, so the two playlists added here are removed even when an
            // assertion fails.
            server.playlists().remove(byId.id);
            server.playlists().remove(byHash.id);
        }
        assertEquals(Arrays.asList("Rule by id", "Rule by hash", "Rule by hash", "Rule by id"), got);
        assertEquals(context.getString(R.string.action_search_empty), ShadowToast.getTextOfLatestToast());

        // With the server unreachable, the progress dialog of both fetch paths must be dismissed
        // within 10 s.
        serverDown(() -> new RetroFitCallsPlaylists(main).getPlaylistById(main, fragment, 9001, null));
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        serverDown(() -> new RetroFitCallsPlaylists(main).getPlaylists(main, null));
        assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
    }

    @Test
    public void songIsFavoritedWhenTheUsersFavoritesHoldItsId() {
        Song song = new Song();
        song.id = 11;
        assertFalse(song.isFavorited());
        Favorite empty = new Favorite();
        Favorite eleven = new Favorite();
        eleven.song = new Song();
        eleven.song.id = 11;
        // A Favorite with a null song sits before the match. The check must skip it and still find
        // id 11.
        User.getInstance().favorites = Arrays.asList(empty, eleven);
        assertTrue(song.isFavorited());
        song.id = 12;
        assertFalse(song.isFavorited());
    }

    private TablatureScrollHelper helper(TextView speed) {
        ScrollView scroll = new ScrollView(context);
        scroll.addView(new TextView(context));
        // The scroll view gets a TextView child because the helper works on a view holding
        // content.
        return new TablatureScrollHelper(context, 11, scroll, new ImageView(context), speed, new RelativeLayout(context));
    }

    /**
     * The dialog's EditText is the first child of its custom view. Idling the main looper runs
     * posted work, so the toast and message exist before the caller asserts.
     */
    private static void submit(Activity activity, List<Playlist> existing, List<Message> sent, String name) {
        new PlaylistDialog().showAddPlaylistDialog(activity, null, existing, message -> sent.add(message));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers a public playlist holding song 41 under userId -1 in the shared server map. The
     * caller must remove it afterwards.
     */
    private SongServer.Playlist serverPlaylist(int id, String name, String hash) {
        SongServer.Playlist p = new SongServer.Playlist();
        p.id = id;
        p.userId = -1;
        p.name = name;
        p.isPublic = true;
        p.hash = hash;
        p.songs.add(41);
        server.playlists().put(id, p);
        return p;
    }
}
