/*
 * Gson target holding an artist's songs under the response key.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Song;

import java.util.List;

public class TablaturesByArtistResponse {
    @SerializedName("response")
    public List<Song> response;
}
