/*
 * Stores songs for offline use in the "offline_songs" table of the shared "qTabs" database,
 * together with each song's speed and font size. insertSong writes a whole Song, updateSong
 * rewrites only speed and font size, and getSong and getAllSongs rebuild Song objects from rows.
 * deleteSong removes one row by id. onCreate uses CREATE TABLE IF NOT EXISTS, so recreateTable and
 * onUpgrade can call it safely on a table that already exists.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mitalor.tabs.qtabs.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Handler class.
 */
public class OfflineSongsDbHelper extends SQLiteOpenHelper {

    private String logTag = "DBHandlerLocalSongs";
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "qTabs";
    private static final String OFFLINE_SONGS_TABLE_NAME = "offline_songs";

    private static final String KEY_ARTIST_NAME = "artist_name";
    private static final String KEY_ID = "id";
    private static final String KEY_SONG_NAME = "song_name";
    private static final String KEY_SONG_TABLATURE = "tab";
    private static final String KEY_SPEED = "song_speed";
    private static final String KEY_FONT_SIZE = "song_font_size";
    private static final String KEY_ARTIST_ID = "artist_id";

    /**
     * Static, so the most recently constructed helper's context is the one used for error toasts
     * by every instance.
     */
    private static Context context;


    public OfflineSongsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Only creates the table when it is missing; rows already in it are kept.
     */
    public void recreateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        onCreate(db);
    }

    public List<Song> getAllSongs() {
        List<Song> songList = new ArrayList<>();

        // SELECT * depends on the column order that onCreate declares: id 0, artist_name 1,
        // song_name 2, tab 3, song_speed 4, song_font_size 5, artist_id 6.
        String query = "SELECT * FROM " + OFFLINE_SONGS_TABLE_NAME;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Song song = new Song();
                Integer tabid = cursor.getInt(0);
                String artistName = cursor.getString(1);
                String songName = cursor.getString(2);
                String tablature = cursor.getString(3);
                // getInt reads a NULL artist_id as 0. Speed and font size are not read here, so
                // songs from this list report the getter defaults of 15 and 18.
                Integer artistId = cursor.getInt(6);

                song.setId(tabid);
                song.setArtistId(artistId);
                song.setArtistName(artistName);
                song.setSongName(songName);
                song.setTab(tablature);

                // Adding each obj to list
                songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songList;
    }

    /**
     * The speed and font size come through the getters, so a song with neither set writes 15 and
     * 18.
     */
    public boolean updateSong(Song song) {
        Log.i(logTag+"/updateSong","id = "+song.getId()+" speed: "+song.getSpeed()+" fsize: "+song.getFontSize());
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SPEED, song.getSpeed());
            values.put(KEY_FONT_SIZE, song.getFontSize());
            // The id is concatenated into the WHERE clause with no bound arguments. A null id
            // gives "id = null", which matches no row. The count returned by update is ignored, so
            // true is returned even when no row changed.
            db.update(OFFLINE_SONGS_TABLE_NAME, values, KEY_ID +" = "+song.getId(), new String[]{});
            return true;
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String songsTable = "CREATE TABLE IF NOT EXISTS " + OFFLINE_SONGS_TABLE_NAME
                + "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_ARTIST_NAME + " TEXT, " + KEY_SONG_NAME + " TEXT, " + KEY_SONG_TABLATURE + " TEXT, " + KEY_SPEED + " INTEGER, " + KEY_FONT_SIZE + " INTEGER, "+KEY_ARTIST_ID+" INTEGER)";

        db.execSQL(songsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(logTag,"onUpgrade: oldVersion "+oldVersion+" newVersion: "+newVersion);
        // Only a database from version 1 gets the artist_id column added. onCreate then does
        // nothing if the table exists and creates it if it does not; for example, coming from
        // version 3 only the CREATE runs.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE "+OFFLINE_SONGS_TABLE_NAME+" ADD COLUMN "+KEY_ARTIST_ID+" INTEGER;");
        }
        this.onCreate(db);
    }

    /**
     * id is read from the field, while speed and font size come through the getters, so unset
     * values are stored as 15 and 18. A duplicate id makes insert return -1, but true is still
     * returned.
     */
    public Boolean insertSong(Song song) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_ID, song.id); // tabid
            values.put(KEY_ARTIST_NAME, song.getArtistName()); // Artist Name
            values.put(KEY_SONG_NAME, song.getSongName()); // Song Name
            values.put(KEY_SONG_TABLATURE, song.getTab()); // Song Tablature
            values.put(KEY_SPEED,song.getSpeed()); // Serialize song speed
            values.put(KEY_FONT_SIZE, song.getFontSize()); // Serialize song fontSize;
            values.put(KEY_ARTIST_ID, song.getArtistId()); // Serialize artist id;

            Log.i(logTag, "addSong : " + new Gson().toJson(values));
            db.insert(OFFLINE_SONGS_TABLE_NAME, null, values); //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * When no row has this id, the method returns a new Song whose id is null, rather than null.
     */
    public Song getSong(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Song song = new Song();
        Cursor cursor = db.query(OFFLINE_SONGS_TABLE_NAME, new String[]{KEY_ID,
                        KEY_ARTIST_NAME, KEY_SONG_NAME, KEY_SONG_TABLATURE, KEY_SPEED, KEY_FONT_SIZE, KEY_ARTIST_ID}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);

        Log.i(logTag, "ID: " + String.valueOf(id));
        Log.i(logTag, "Total songs in db: " + cursor.getCount());

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                Log.i(logTag,"tabid: "+Integer.parseInt(cursor.getString(0)));
                Log.i(logTag,"artistName: "+cursor.getString(1));
                Log.i(logTag,"songName: "+cursor.getString(2));
                Log.i(logTag,"tablature: "+cursor.getString(3));
                Log.i(logTag,"tablaspeedture: "+cursor.getInt(4));
                Log.i(logTag,"fontSize: "+cursor.getInt(5));
                Log.i(logTag,"artistId: "+cursor.getInt(6));
                // Because id is the primary key, at most one row comes back, and only the first
                // row is read.
                Integer tabid = Integer.parseInt(cursor.getString(0));
                String artistName = cursor.getString(1);
                String songName = cursor.getString(2);
                String tablature = cursor.getString(3);
                Integer songSpeed = cursor.getInt(4);
                Integer fontSize = cursor.getInt(5);
                Integer artistId = cursor.getInt(6);

                song.setId(tabid);
                song.setArtistId(artistId);
                song.setArtistName(artistName);
                song.setSongName(songName);
                song.setTab(tablature);
                // These fields are assigned directly. A NULL column is read by getInt as 0, so the
                // getters then return 0 instead of the defaults 15 and 18.
                song.speed = songSpeed;
                song.fontSize = fontSize;
            }
        }
        cursor.close();
        return song;
    }

    public void deleteSong(Song song) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null song id becomes the text "null" and deletes nothing. The database is closed after
        // the delete.
        db.delete(OFFLINE_SONGS_TABLE_NAME, KEY_ID + " = ?", new String[] { String.valueOf(song.getId()) });
        db.close(); // Closing database connection
    }

}
