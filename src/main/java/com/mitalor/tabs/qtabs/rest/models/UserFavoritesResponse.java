/*
 * Gson target for a favorites reply, holding code, message, status and a list of entries that each
 * carry only an id.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Code is numeric here, unlike the string code in UserDeviceCreated.
 */
public class UserFavoritesResponse {
    @SerializedName("code")
    public Integer code;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public String status;

    @SerializedName("data")
    public List<Datum> data;

    public class Datum{
        @SerializedName("id")
        public Integer id;
    }

}
