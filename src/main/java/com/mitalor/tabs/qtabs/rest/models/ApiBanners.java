/*
 * Keeps the banner list in one static object that getInstance returns and setApiBanners replaces,
 * so every caller sees the last list set.
 */
package com.mitalor.tabs.qtabs.rest.models;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.model.BannerModel;

import java.util.List;

public class ApiBanners {
    /**
     * Starts as an empty object whose payload is null until a parsed reply is set.
     */
    private static ApiBanners apiBanners = new ApiBanners();

    @SerializedName("payload")
    public List<BannerModel> payload;

    public static ApiBanners getInstance(){
        return apiBanners;
    }

    public static void setApiBanners(ApiBanners banners){
        // Serializes the whole object to JSON only for the debug log.
        Log.d("API Banner Model", "SET "+(new Gson()).toJson(banners));
        apiBanners = banners;
    }
}
