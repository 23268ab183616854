/*
 * An artist as read by Gson, holding an id, a name, a total song count and two image URLs. The
 * thumbnail and the full image are separate fields; ArtistsDbHelper stores imageThumb and restores
 * it into image.
 */
package com.mitalor.tabs.qtabs.model;

import com.google.gson.annotations.SerializedName;

public class Artist {

    @SerializedName("image")
    public String image;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("totalSongs")
    public int totalSongs;

    /**
     * There is no setter for this field, so only Gson, or direct access to the field, fills it.
     */
    @SerializedName("image_thumb")
    public String imageThumb;

    public int getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public String getName() {
        return name;
    }

    public int getTotalSongs() {
        return totalSongs;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTotalSongs(int totalSongs) {
        this.totalSongs = totalSongs;
    }
}
