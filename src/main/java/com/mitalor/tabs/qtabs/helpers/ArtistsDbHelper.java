/*
 * Keeps artists in the "artists_lists" table of the "qTabs" SQLite database, each row tagged with
 * a letter that the caller passes in. insertArtist writes one row per call and getArtistsByLetter
 * reads back the rows whose letter matches exactly. clearArtists and onUpgrade both drop the table
 * and rebuild it through onCreate, which discards every stored row.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.mitalor.tabs.qtabs.model.Artist;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Helper class.
 */
public class ArtistsDbHelper extends SQLiteOpenHelper {

    /**
     * The playlists and offline-songs helpers use the same name and version, so all three open one
     * file; a version above the file's stored one makes SQLiteOpenHelper call onUpgrade when the
     * file is opened.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "qTabs";
    private static final String ARTISTS_TABLE_NAME = "artists_lists";

    private static final String KEY_ARTIST_NAME = "artist_name";
    private static final String KEY_ID = "id";
    private static final String KEY_LETTER = "letter";
    private static final String KEY_TOTAL_SONGS = "totalSongs";
    private static final String KEY_ARTIST_IMAGE = "artistImage";

    /**
     * Static, so each new helper replaces the context that every instance uses for its error
     * toasts.
     */
    private static Context context;


    public ArtistsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Clears artists table.
     */
    public void clearArtists() {
        SQLiteDatabase db = this.getWritableDatabase();

        // onCreate must follow the drop; otherwise the next insert or query would fail because the
        // table no longer exists.
        db.execSQL("DROP TABLE IF EXISTS " + ARTISTS_TABLE_NAME);
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so inserting an artist whose id is already stored makes insert
        // return -1 instead of adding a row.
        String artistsTable = "CREATE TABLE " + ARTISTS_TABLE_NAME +
                "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_ARTIST_NAME + " TEXT, " + KEY_TOTAL_SONGS + " INTEGER, " + KEY_LETTER + " TEXT," +  KEY_ARTIST_IMAGE + " TEXT)";

        db.execSQL(artistsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The database being opened is the one given; asking for it again would open it
        // recursively.
        db.execSQL("DROP TABLE IF EXISTS " + ARTISTS_TABLE_NAME);
        onCreate(db);
    }


    /**
     * Returns false and shows the exception message as a toast only when something throws. The
     * result of insert is not read, so a duplicate id still returns true.
     */
    public Boolean insertArtist(Artist artist, String letter) {
        try {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, artist.getId()); // Id
        values.put(KEY_ARTIST_NAME, artist.getName()); // Artist name
        values.put(KEY_TOTAL_SONGS, artist.getTotalSongs()); // Artist's totalSongs
        values.put(KEY_LETTER, letter); // Artist's first letter
        // The thumbnail URL is stored here, and getArtistsByLetter reads it back into
        // Artist.image, not imageThumb.
        values.put(KEY_ARTIST_IMAGE, artist.getImageThumb()); // Artist Image

        // Inserting Row
        db.insert(ARTISTS_TABLE_NAME, null, values);
            //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }catch (Exception e){
        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
        return false;
    }
    return true;
}

    /**
     * Matches the letter exactly as stored by insertArtist.
     */
    public List<Artist> getArtistsByLetter(String letter) {
        List<Artist> artistsList = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();
        // String.valueOf turns a null letter into the text "null", so a null letter does not match
        // rows that were stored with a NULL letter.
        Cursor cursor = db.query(ARTISTS_TABLE_NAME,
                new String[]{
                        KEY_ID,
                        KEY_ARTIST_NAME,
                        KEY_TOTAL_SONGS,
                        KEY_LETTER,
                        KEY_ARTIST_IMAGE,
                },
                KEY_LETTER + "=?",
                new String[]{String.valueOf(letter)},
                null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                Artist artist = new Artist();
                // The column indices follow the projection order (id, name, totalSongs, letter,
                // image). The letter at index 3 is fetched but not copied onto the Artist.
                Integer artistId = Integer.parseInt(cursor.getString(0));
                String artistName = cursor.getString(1);
                Integer totalSongs = cursor.getInt(2);
                String artistImage = cursor.getString(4);

                artist.setId(artistId);
                artist.setName(artistName);
                artist.setTotalSongs(totalSongs);
                artist.setImage(artistImage);

                // Adding each obj to list
                artistsList.add(artist);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database is left open, unlike in insertArtist.
        cursor.close();

        return artistsList;
    }

}
