/*
 * One favorite entry, made of its own id and the full Song it points to.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.Song;

public class Favorite {

    @SerializedName("id")
    public Integer id;

    @SerializedName("song")
    public Song song;

}
