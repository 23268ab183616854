/*
 * Gson target for a playlist reply, holding a numeric code, a status string and the playlists
 * under payload.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Playlist;

import java.util.List;

public class PlaylistResponse {
    @SerializedName("code")
    public Integer code;

    @SerializedName("status")
    public String status;

    @SerializedName("payload")
    public List<Playlist> payload;

}
