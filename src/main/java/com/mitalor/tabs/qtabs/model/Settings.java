package com.mitalor.tabs.qtabs.model;

import com.google.gson.annotations.SerializedName;

/**
 * The speed history of one song: posted as user_id, tab_id and speed.
 */
public class Settings {
    @SerializedName("user_id")
    public Integer user_id;
    @SerializedName("tab_id")
    public Integer tab_id;
    @SerializedName("speed")
    public Integer speed;

    public Settings(Integer user_id, Integer tab_id, Integer speed) {
        this.user_id = user_id;
        this.tab_id = tab_id;
        this.speed = speed;
    }
}
