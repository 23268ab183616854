/*
 * Request body naming a song to add to a playlist, sent as playlist_id and song_id.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

public class AddToPlaylist {
    @SerializedName("playlist_id")
    private Integer playlist_id;

    @SerializedName("song_id")
    private Integer song_id;

    /**
     * Either id may be null, and Gson then leaves that key out by default.
     */
    public AddToPlaylist(Integer playlist_id, Integer song_id) {
        this.playlist_id = playlist_id;
        this.song_id = song_id;
    }
}
