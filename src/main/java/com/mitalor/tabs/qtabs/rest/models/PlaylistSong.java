/*
 * Links one song to one playlist, holding the row id, both foreign ids, a position, string
 * timestamps and the embedded Song.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Song;

public class PlaylistSong {
    @SerializedName("id")
    public Integer id;

    @SerializedName("song_id")
    public Integer song_id;

    @SerializedName("playlist_id")
    public Integer playlist_id;

    /**
     * The song's position within the playlist.
     */
    @SerializedName("order")
    public Integer order;

    @SerializedName("updated_at")
    public String updated_at;

    @SerializedName("created_at")
    public String created_at;

    @SerializedName("song")
    public Song song;
}
