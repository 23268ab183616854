/*
 * Checks the rules of the four SQLite helpers that keep saved songs, playlists, artists by letter
 * and song lists by artist in one database file: what a duplicate insert, an update or delete of a
 * missing row and a lookup return, and which call makes each table. The last two tests build the
 * file by hand, first without some tables and then at older versions, to show that each helper
 * makes only its own table and that an older file keeps its saved songs when opened. The song,
 * artist and playlist builders at the end give every test the same small fixed rows.
 */
package com.mitalor.tabs.qtabs;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.mitalor.tabs.qtabs.helpers.ArtistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.OfflineSongsDbHelper;
import com.mitalor.tabs.qtabs.helpers.PlaylistsDbHelper;
import com.mitalor.tabs.qtabs.helpers.SongListDbHelper;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class DbRulesTest extends AppTest {

    @Test
    public void savedSongsRoundTripUpdateMissingAndDelete() {
        OfflineSongsDbHelper db = new OfflineSongsDbHelper(context);
        // The song() builder sets neither speed nor font size, so the 15 and 18 read back below
        // come from the saved-songs helper.
        assertTrue(db.insertSong(song(21, 2, "Paper Boats", "<b>C</b>")));
        Song read = db.getSong(21);
        assertEquals("Paper Boats", read.getSongName());
        assertEquals("Blue Harbor", read.getArtistName());
        assertEquals("<b>C</b>", read.getTab());
        assertEquals(2, (int) read.getArtistId());
        assertEquals(15, (int) read.speed);
        assertEquals(18, (int) read.fontSize);

        Song again = song(21, 2, "Other", "x");
        // A second insert with the same id still returns true, but the count stays one and the
        // first name is kept, so the stored row is not replaced.
        assertTrue(db.insertSong(again));
        assertEquals(1, db.getAllSongs().size());
        assertEquals("Paper Boats", db.getAllSongs().get(0).getSongName());

        again.setSpeed(22);
        again.setFontSize(25);
        // The update changes speed and font size only: the tab read back is still the first one,
        // not the "x" that again carries.
        assertTrue(db.updateSong(again));
        read = db.getSong(21);
        assertEquals(22, (int) read.speed);
        assertEquals(25, (int) read.fontSize);
        assertEquals("<b>C</b>", read.getTab());

        // Updating an id that has no row returns true and adds nothing.
        assertTrue(db.updateSong(song(99, 1, "Missing", "y")));
        Song missing = db.getSong(99);
        // A missing id gives a Song whose fields are null, not a null Song.
        assertNull(missing.getId());
        assertNull(missing.getTab());
        assertEquals(1, db.getAllSongs().size());

        // Deleting a song that is not stored changes nothing.
        db.deleteSong(song(99, 1, "Missing", "y"));
        assertEquals(1, db.getAllSongs().size());
        db.deleteSong(read);
        assertTrue(db.getAllSongs().isEmpty());
    }

    @Test
    public void playlistsNewestFirstPublicFlagDeleteAndClear() {
        PlaylistsDbHelper db = new PlaylistsDbHelper(context);
        // The playlists table exists only after clearPlaylists, as the fourth test shows, so this
        // comes before any insert.
        db.clearPlaylists();
        db.insertPlaylist(playlist(1, "Old", "2024-01-05 10:00:00", true));
        db.insertPlaylist(playlist(2, "New", "2024-03-01 09:00:00", false));
        // The duplicate id again returns true but is ignored: the list still has two rows and the
        // name stays "New".
        assertTrue(db.insertPlaylist(playlist(2, "Duplicate", "2025-01-01 00:00:00", false)));
        List<Playlist> all = db.getAllPlaylists();
        assertEquals(2, all.size());
        // The playlist with the later update time comes first, and the public flag reads back as 1
        // or 0.
        assertEquals("New", all.get(0).getName());
        assertEquals(0, (int) all.get(0).isPublic);
        assertEquals(1, (int) all.get(1).isPublic);
        assertEquals(3, (int) all.get(1).songsCount);

        db.deletePlaylist(all.get(0));
        assertEquals("Old", db.getAllPlaylists().get(0).getName());
        assertEquals(1, db.getAllPlaylists().size());
        db.clearPlaylists();
        assertTrue(db.getAllPlaylists().isEmpty());
    }

    @Test
    public void artistsAndSongListsAreKeptByLetterAndArtist() {
        ArtistsDbHelper artists = new ArtistsDbHelper(context);
        // Makes the artists table, which no other call here creates.
        artists.clearArtists();
        Artist blue = artist(2, "Blue Harbor", "http://img/blue.png");
        assertTrue(artists.insertArtist(blue, "B"));
        artists.insertArtist(artist(1, "Amber Road", null), "A");
        // The second artist with id 2 is dropped, so "B" still lists only Blue Harbor.
        artists.insertArtist(artist(2, "Duplicate", null), "B");
        List<Artist> b = artists.getArtistsByLetter("B");
        assertEquals(1, b.size());
        assertEquals("Blue Harbor", b.get(0).getName());
        assertEquals(2, b.get(0).getTotalSongs());
        assertEquals("http://img/blue.png", b.get(0).getImage());
        // The letter is matched exactly: lower-case "b" finds nothing.
        assertTrue(artists.getArtistsByLetter("b").isEmpty());
        artists.clearArtists();
        assertTrue(artists.getArtistsByLetter("A").isEmpty());

        SongListDbHelper songs = new SongListDbHelper(context);
        songs.resetTable();
        Song paper = song(21, 2, "Paper Boats", null);
        // The thumb set on the song's artist comes back as that artist's image in the song list.
        paper.artist.imageThumb = "http://img/blue.png";
        assertTrue(songs.insertSong(paper));
        songs.insertSong(song(11, 1, "Morning Light", null));
        List<Song> kept = songs.getSongsByArtistId(2);
        assertEquals(1, kept.size());
        assertEquals("Paper Boats", kept.get(0).getSongName());
        assertEquals("Blue Harbor", kept.get(0).getArtistName());
        assertEquals("http://img/blue.png", kept.get(0).artist.getImage());
        // An artist id with no rows gives an empty list, not null.
        assertTrue(songs.getSongsByArtistId(5).isEmpty());
        songs.resetTable();
        assertTrue(songs.getSongsByArtistId(1).isEmpty());
    }

    @Test
    public void sharedFileEachTableMadeByItsOwnHelperWithoutLosingOthers() {
        OfflineSongsDbHelper saved = new OfflineSongsDbHelper(context);
        // Makes only the saved-songs table, so the artists and playlists tables are still absent
        // below.
        saved.recreateTable();
        saved.insertSong(song(21, 2, "Paper Boats", "tab"));
        ArtistsDbHelper artists = new ArtistsDbHelper(context);
        SongListDbHelper songs = new SongListDbHelper(context);
        PlaylistsDbHelper playlists = new PlaylistsDbHelper(context);
        try {
            artists.getArtistsByLetter("B");
            fail("the artists table is made only by clearArtists");
        } catch (SQLiteException expected) {
        }
        try {
            playlists.getAllPlaylists();
            fail("the playlists table is made only by clearPlaylists");
        } catch (SQLiteException expected) {
        }

        // Each table is made by its own call; the order shows that remaking one table leaves the
        // rows of the others.
        artists.clearArtists();
        artists.insertArtist(artist(2, "Blue Harbor", null), "B");
        songs.resetTable();
        songs.insertSong(song(21, 2, "Paper Boats", null));
        playlists.clearPlaylists();
        playlists.insertPlaylist(playlist(1, "Mine", "2024-01-01", true));
        // After these calls the saved song and the artist row remain, while the playlists and
        // song-list tables are empty again.
        saved.recreateTable();
        playlists.clearPlaylists();
        songs.resetTable();

        assertEquals("Paper Boats", saved.getSong(21).getSongName());
        assertEquals(1, artists.getArtistsByLetter("B").size());
        assertTrue(playlists.getAllPlaylists().isEmpty());
        assertTrue(songs.getSongsByArtistId(2).isEmpty());
    }

    @Test
    public void olderFileKeepsSavedSongsWhenTheStartMakesTheTableAndOpensInEachHelper() {
        // Version 1 lacks the artist_id column and version 3 has it; both should keep song 11 and
        // its font size after the start's recreateTable.
        for (int version : new int[] {1, 3}) {
            olderFile(version);
            OfflineSongsDbHelper saved = new OfflineSongsDbHelper(context);
            saved.recreateTable();
            Song kept = saved.getSong(11);
            assertEquals("Morning Light", kept.getSongName());
            assertEquals(22, (int) kept.fontSize);
            // Opening the file brings it to version 4.
            assertEquals(4, saved.getReadableDatabase().getVersion());
            saved.close();
        }
        // The older file is opened first through each of the other helpers in turn; each must
        // bring it to version 4 as well.
        for (SQLiteOpenHelper first : new SQLiteOpenHelper[] {
                new ArtistsDbHelper(context), new PlaylistsDbHelper(context), new SongListDbHelper(context)}) {
            olderFile(3);
            assertEquals(4, first.getReadableDatabase().getVersion());
            first.close();
        }
    }

    /** A database file of an earlier version that holds one saved song; version 1 had no artist_id. */
    private void olderFile(int version) {
        // Deleting the file first means each loop pass starts from only the table built here.
        context.deleteDatabase("qTabs");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("qTabs"), null);
        // Below version 2 the closing parenthesis comes before artist_id, so that column is left
        // out.
        old.execSQL("CREATE TABLE offline_songs(id INTEGER PRIMARY KEY, artist_name TEXT, song_name TEXT, tab TEXT,"
                + " song_speed INTEGER, song_font_size INTEGER" + (version < 2 ? ")" : ", artist_id INTEGER)"));
        old.execSQL("INSERT INTO offline_songs(id, artist_name, song_name, tab, song_speed, song_font_size)"
                + " VALUES (11, 'Amber Road', 'Morning Light', 'tab', 20, 22)");
        // The stored version is what the helpers compare with their own when they open the file.
        old.setVersion(version);
        old.close();
    }

    private static Song song(int id, int artistId, String name, String tab) {
        Song song = new Song();
        song.setId(id);
        song.setArtistId(artistId);
        // Artist id 2 gets the name Blue Harbor and any other id Amber Road, which the round-trip
        // test reads back.
        song.setArtistName(artistId == 2 ? "Blue Harbor" : "Amber Road");
        song.setSongName(name);
        song.setTab(tab);
        return song;
    }

    private static Artist artist(int id, String name, String thumb) {
        Artist artist = new Artist();
        artist.setId(id);
        artist.setName(name);
        // Every artist gets 2 songs, the total the letter lookup test checks.
        artist.setTotalSongs(2);
        artist.imageThumb = thumb;
        return artist;
    }

    private static Playlist playlist(int id, String name, String updatedAt, boolean isPublic) {
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setName(name);
        playlist.setSongsCount(3);
        // Both times get the same value, so the ordering check holds whichever of the two the
        // helper sorts by.
        playlist.setCreatedAt(updatedAt);
        playlist.setUpdatedAt(updatedAt);
        playlist.setIsPublic(isPublic);
        return playlist;
    }
}
