/*
 * Request body naming a user and a song to link as a favorite, sent as user_id and song_id.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

public class AddFavorite {
    @SerializedName("user_id")
    private Integer user_id;

    @SerializedName("song_id")
    private Integer song_id;

    /**
     * The user id arrives as text and is parsed here, so a value like "7a" throws
     * NumberFormatException.
     */
    public AddFavorite(String user_id, Integer song_id) {
        this.user_id = Integer.parseInt(user_id);
        this.song_id = song_id;
    }
}
