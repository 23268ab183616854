/*
 * Gson target for a search reply, sorting matches into artists, tablatures (songs) and playlists.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Artist;
import com.mitalor.tabs.qtabs.model.Playlist;
import com.mitalor.tabs.qtabs.model.Song;

import java.util.List;

public class SearchResponse {
    /**
     * Each list stays null, not empty, when its key is missing from the reply.
     */
    @SerializedName("artists")
    public List<Artist> artists = null;
    @SerializedName("tablatures")
    public List<Song> tablatures = null;

    @SerializedName("playlists")
    public List<Playlist> playlists = null;
}
