/*
 * One pick of a tab, read by Gson as a list of strings; Song.getTabPicks logs each of those
 * strings.
 */
package com.mitalor.tabs.qtabs.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TabPick {

    @SerializedName("strings")
    public List<String> strings;

}
