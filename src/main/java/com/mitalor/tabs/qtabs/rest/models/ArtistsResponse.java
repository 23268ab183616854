/*
 * Gson target for an artist list reply, where total arrives as a string rather than a number.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Artist;

import java.util.List;

public class ArtistsResponse {
    @SerializedName("total")
    public String total;

    @SerializedName("response")
    public List<Artist> response;
}
