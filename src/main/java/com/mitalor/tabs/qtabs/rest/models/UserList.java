/*
 * Gson target for a paged user list, holding the page counters plus one Datum per user with first
 * name, last name and avatar.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserList {
    @SerializedName("page")
    public Integer page;
    @SerializedName("per_page")
    public Integer perPage;
    @SerializedName("total")
    public Integer total;
    @SerializedName("total_pages")
    public Integer totalPages;
    /**
     * Stays an empty list when the reply omits data, since Gson builds this class through its
     * default constructor; an explicit JSON null still replaces it with null.
     */
    @SerializedName("data")
    public List<Datum> data = new ArrayList<>();


    /**
     * Per-user entry, where avatar is kept as a plain string.
     */
    public class Datum {
        @SerializedName("id")
        public Integer id;
        @SerializedName("first_name")
        public String first_name;
        @SerializedName("last_name")
        public String last_name;
        @SerializedName("avatar")
        public String avatar;
    }
}
