/*
 * A playlist as read by Gson: owner, timestamps, song count, songs, a hash and a public flag.
 * isPublic is an Integer holding 1 or 0. setIsPublic converts a Boolean into it, and
 * PlaylistsDbHelper stores it and reads it back.
 */
package com.mitalor.tabs.qtabs.model;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.rest.models.PlaylistSong;

import java.util.List;

/**
 * Playlist Model Class.
 */
public class Playlist extends BaseModel {

    @SerializedName("user_id")
    public String userId;

    @SerializedName("id")
    public Integer id;

    @SerializedName("name")
    public String name;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("songs_count")
    public Integer songsCount;

    @SerializedName("songs")
    public List<PlaylistSong> songs;

    @SerializedName("is_public")
    //Currently int 1 or 0 (true or false)
    public Integer isPublic;

    @SerializedName("hash")
    public String hash;


    /**
     * Starts false, and PlaylistsDbHelper does not store it.
     */
    public Boolean selected = false;

    public Integer getId(){
        return id;
    }

    public String getName(){
        return name;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setId(Integer myId) {
        this.id = myId;
    }

    public void setName(String myName) {
        this.name = myName;
    }

    public void setCreatedAt(String myCreated) {
        this.createdAt = myCreated;
    }

    public void setSongsCount(Integer count) {
        this.songsCount = count;
    }

    public void setIsPublic(Boolean isPublic) {
        // A null Boolean throws NullPointerException while unboxing.
        this.isPublic = isPublic ? 1 : 0;
    }
}
