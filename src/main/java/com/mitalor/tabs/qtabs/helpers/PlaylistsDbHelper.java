/*
 * Caches playlists in the "playlists" table of the shared "qTabs" database. insertPlaylist writes
 * one row, getAllPlaylists returns every row with the most recently updated first, and
 * deletePlaylist removes one row by id. clearPlaylists and onUpgrade drop the table and rebuild it
 * through onCreate, which discards all cached playlists.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.mitalor.tabs.qtabs.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Database Helper class.
 */
public class PlaylistsDbHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "qTabs";
    private static final String PLAYLISTS_TABLE_NAME = "playlists";

    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CREATED_AT = "created_at";
    private static final String KEY_UPDATED_AT = "updated_at";
    private static final String KEY_IS_PUBLIC = "is_public";
    private static final String KEY_SONGS_COUNT = "songs_count";

    /**
     * Static, so every instance uses the context of the last helper constructed when it shows a
     * toast.
     */
    private static Context context;


    public PlaylistsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Clears playlists database.
     */
    public void clearPlaylists() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DROP TABLE IF EXISTS " + PLAYLISTS_TABLE_NAME);
        // Recreating the table right after the drop keeps the later inserts and queries from
        // failing on a missing table.
        onCreate(db);
    }

    public List<Playlist> getAllPlaylists() {
        List<Playlist> playlists = new ArrayList<>();

        // updated_at is a VARCHAR, so the sort compares text and not time. The order is newest
        // first only when every timestamp uses one zero-padded format.
        String query = "SELECT * FROM " + PLAYLISTS_TABLE_NAME + " ORDER BY " + KEY_UPDATED_AT + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                Playlist playlist = new Playlist();
                // The indices match the column order in onCreate: id, name, songs_count,
                // created_at, updated_at, is_public.
                Integer id = cursor.getInt(0);
                String name = cursor.getString(1);
                Integer songsCount = cursor.getInt(2);
                String createdAt = cursor.getString(3);
                String updatedAt = cursor.getString(4);
                // Only a stored 1 becomes true. A 0 or a NULL, which getInt reads as 0, becomes
                // false, and setIsPublic then turns the Boolean back into 1 or 0.
                Boolean isPublic = cursor.getInt(5) == 1;

                playlist.setId(id);
                playlist.setName(name);
                playlist.setSongsCount(songsCount);
                playlist.setCreatedAt(createdAt);
                playlist.setUpdatedAt(updatedAt);
                playlist.setIsPublic(isPublic);

                // Adding each obj to list
                playlists.add(playlist);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return playlists;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String playlistsTable = "CREATE TABLE " + PLAYLISTS_TABLE_NAME +
                "(" + KEY_ID + " INTEGER PRIMARY KEY, " + KEY_NAME + " VARCHAR, " + KEY_SONGS_COUNT + " INTEGER, " + KEY_CREATED_AT + " VARCHAR, " + KEY_UPDATED_AT + " VARCHAR," + KEY_IS_PUBLIC + " BOOLEAN)";

        db.execSQL(playlistsTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The database being opened is the one given; asking for it again would open it
        // recursively.
        db.execSQL("DROP TABLE IF EXISTS " + PLAYLISTS_TABLE_NAME);
        onCreate(db);
    }


    /**
     * Fields are read directly, and a null Integer is stored as SQL NULL. A duplicate id makes
     * insert return -1, yet the method still returns true.
     */
    public Boolean insertPlaylist(Playlist playlist) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_ID, playlist.id); // Playlist Id
            values.put(KEY_NAME, playlist.name); // Playlist name
            values.put(KEY_SONGS_COUNT, playlist.songsCount); // Playlist song count
            values.put(KEY_CREATED_AT, playlist.createdAt); // Playlist created at
            values.put(KEY_UPDATED_AT, playlist.updatedAt); // Playlist updated at
            values.put(KEY_IS_PUBLIC, playlist.isPublic); // Playlist is public

            // Inserting Row
            db.insert(PLAYLISTS_TABLE_NAME, null, values); //2nd argument is String containing nullColumnHack
            db.close(); // Closing database connection
        } catch (Exception e) {
            Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public void deletePlaylist(Playlist playlist) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is bound as text. A null id becomes "null" and removes nothing.
        db.delete(PLAYLISTS_TABLE_NAME, KEY_ID + " = ?", new String[] { String.valueOf(playlist.getId()) });
        db.close(); // Closing database connection
    }

}
