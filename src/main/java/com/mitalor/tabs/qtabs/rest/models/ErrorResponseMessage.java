package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed request.
 */
public class ErrorResponseMessage {
    /**
     * Gson fills this from the "message" key; it stays null when the body has none.
     */
    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }
}
