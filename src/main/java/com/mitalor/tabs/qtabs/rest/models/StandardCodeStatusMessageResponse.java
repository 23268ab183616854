package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Plain reply with code, status and message only.
 */
public class StandardCodeStatusMessageResponse {
    /**
     * Boxed so that a missing "code" stays null instead of 0.
     */
    @SerializedName("code")
    public Integer code;

    @SerializedName("message")
    public String message;

    @SerializedName("status")
    public String status;
}
