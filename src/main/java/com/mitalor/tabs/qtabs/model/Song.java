/*
 * A song as filled by Gson from server JSON or by OfflineSongsDbHelper from a row: id, name,
 * artist, tab text, picks, playlists, playback speed and font size. The artist name is held both
 * in the nested Artist and in artistName, and the getters prefer the nested Artist. Speed and font
 * size fall back to 15 and 18 when they are null. isFavorited matches the id against the User
 * singleton's favorites.
 */
package com.mitalor.tabs.qtabs.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.rest.models.Favorite;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;
import com.mitalor.tabs.qtabs.rest.models.User;

import java.util.List;

/**
 * Song Model Class.
 */
public class Song extends BaseModel {

    private String logTag = "SongModel";

    @SerializedName("id")
    public Integer id;

    @SerializedName("song_name")
    public String songName;

    /**
     * Starts out non-null, but it can be set to null later, which is why setArtistId and the
     * getters check it.
     */
    @SerializedName("artist")
    public Artist artist = new Artist();

    @SerializedName("artist_name")
    public String artistName;

    @SerializedName("tab")
    public String tab = null;

    @SerializedName("tabPicks")
    public List<TabPick> tabPicks;

    @SerializedName("speed")
    public Integer speed;
    public Integer setSpeed(Integer speed) {
        return this.speed = speed;
    }

    public String getSongName() { return this.songName; }

    public Integer getSpeed() {
        // A missing speed reads as 15; OfflineSongsDbHelper stores this default when no speed has
        // been set.
        return (speed != null) ? speed : 15;
    }

    /**
     * Logs every string of every pick before returning the list. A pick whose strings list is
     * null, or a null string inside it, throws NullPointerException.
     */
    public List<TabPick> getTabPicks() {
        if (this.tabPicks != null) {
            for(int i=0; i<this.tabPicks.size(); i++) {
                TabPick pick = this.tabPicks.get(i);
                List<String> strings = pick.strings;
                for(int y=0; y<strings.size(); y++) {
                    Log.i(this.logTag, strings.get(y).toString());
                }
            }
        }
        return this.tabPicks;
    }

    @SerializedName("font_size")
    public Integer fontSize;
    public Integer setFontSize(Integer size) {
        return this.fontSize = size;
    }
    public Integer getFontSize() {
        // A missing font size reads as 18, and this default is what gets stored when none has been
        // set.
        return (fontSize != null) ? fontSize : 18;
    }

    @SerializedName("playlists")
    public List<PlaylistSong> playlists;

    public void setId(Integer id){
        this.id = id;
    }

    public Integer getId(){
        return id;
    }

    public void setSongName(String songName){
        this.songName = songName;
    }

    public void setArtistName(String artistName){
        // Unlike setArtistId, this does not create an Artist, so it throws NullPointerException
        // when artist is null.
        this.artist.name = artistName;
        this.artistName = artistName;
    }

    public void setArtistId(Integer artistId){

        if (this.artist == null) {
            this.artist = new Artist();
        }
        if (artistId != null) {
            this.artist.setId(artistId);
        }
    }


    /**
     * Returns the Artist's int id, which is 0 on a fresh Artist, and returns null only when there
     * is no Artist.
     */
    public Integer getArtistId() {
        if (this.artist != null) {
            return this.artist.id;
        }
        return null;
    }

    /**
     * Falls back to artistName only when artist is null. For example, JSON with artist_name "X"
     * but no "artist" object keeps the default empty Artist, so this returns null rather than "X".
     */
    public String getArtistName(){
        if (this.artist != null) {
            return this.artist.name;
        }
        return artistName;
    }

    public void setTab(String tab){
        this.tab = tab;
    }

    public String getTab() {
        return this.tab;
    }

    public boolean isFavorited() {
        List<Favorite> favorites = User.getInstance().favorites;
        if (favorites != null) {
            for(Favorite fav: favorites) {
                if (fav.song != null) {
                    Integer fid = fav.song.id;
                    Log.i("isFavorited","Song Id: "+this.id+" :: Favorite id: "+fid);
                    // Returns false when favorites is null. A null song id throws
                    // NullPointerException here as soon as some favorite has a song.
                    if (this.id.equals(fid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
