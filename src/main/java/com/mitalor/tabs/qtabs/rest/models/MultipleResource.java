/*
 * Gson target for a paged list reply, holding the page, per_page, total and total_pages counters
 * plus one Datum per item.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MultipleResource {
    @SerializedName("page")
    public Integer page;
    @SerializedName("per_page")
    public Integer perPage;
    @SerializedName("total")
    public Integer total;
    @SerializedName("total_pages")
    public Integer totalPages;
    /**
     * Stays null when the reply has no data key, so callers must check it before iterating.
     */
    @SerializedName("data")
    public List<Datum> data = null;



    /**
     * One item with an id, a name, a year and a pantone_value string.
     */
    public class Datum {
        @SerializedName("id")
        public Integer id;
        @SerializedName("name")
        public String name;
        @SerializedName("year")
        public Integer year;
        @SerializedName("pantone_value")
        public String pantoneValue;

    }

}
