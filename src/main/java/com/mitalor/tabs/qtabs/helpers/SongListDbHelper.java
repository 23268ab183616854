/*
 * Stores songs in the SQLite database "qTabs", version 4, in one table, songs_lists, keyed by song
 * id, with the artist's id, name and thumbnail copied into each row. insertSong writes one row,
 * and getSongsByArtistId rebuilds Song and Artist objects for an artist id. resetTable and
 * onUpgrade both drop and recreate the table, losing every row.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Song;

import java.util.ArrayList;
import java.util.List;

public class SongListDbHelper extends SQLiteOpenHelper {
    /**
     * Static, so error toasts use the context of the last helper constructed.
     */
    private static Context app_context;


    public SongListDbHelper(Context context){
        super(context,"qTabs",null,4);
        SongListDbHelper.app_context = context;
    }

    public void resetTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS songs_lists");
        onCreate(db);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE songs_lists(id INTEGER PRIMARY KEY, " +
                "artist_id INTEGER, " +
                "artist_name TEXT, " +
                "song_name TEXT," +
                "song_image TEXT)");

    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version bump discards all rows instead of migrating them. The database being opened
        // is the one given; resetTable would open it again recursively.
        db.execSQL("DROP TABLE IF EXISTS songs_lists");
        onCreate(db);
    }

    /**
     * Returns true once the insert call returns and false only when an exception is thrown, for
     * example by a Song without an artist; the exception message is shown in a toast.
     */
    public Boolean insertSong(Song song){
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id",song.id);
            contentValues.put("artist_id",song.artist.getId());
            contentValues.put("artist_name",song.getArtistName());
            contentValues.put("song_name",song.getSongName());
            contentValues.put("song_image",song.artist.getImageThumb());
            db.insert("songs_lists",null,contentValues);
            db.close();
            return true;
        }catch (Exception ex){

            Toast.makeText(app_context,ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public List<Song> getSongsByArtistId(Integer id){
        List<Song> songs = new ArrayList<>();
        // A writable handle is opened for this read as well; only the cursor is closed afterwards,
        // not the database.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.query("songs_lists",
                new String[]{"id", "artist_id", "artist_name", "song_name", "song_image"},
                "artist_id=?",new String[]{String.valueOf(id)},null,null,null,null);
            // No matching rows give an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    Song song = new Song();
                    Artist artist = new Artist();
                    Integer song_id = Integer.parseInt(cursor.getString(0));
                    Integer artist_id = cursor.getInt(1);
                    String artist_name  = cursor.getString(2);
                    String song_name  = cursor.getString(3);
                    String song_image  = cursor.getString(4);
                    artist.setId(artist_id);
                    artist.setName(artist_name);
                    song.setId(song_id);
                    song.setArtistName(artist_name);
                    song.setSongName(song_name);
                    song.artist = artist;
                    // The column filled from getImageThumb is restored through setImage, so a
                    // read-back artist carries its thumbnail as its image.
                    song.artist.setImage(song_image);
                    songs.add(song);
                } while (cursor.moveToNext());
            }
        cursor.close();

        return  songs;
    }

}
