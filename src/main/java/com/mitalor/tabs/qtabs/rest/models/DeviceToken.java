/*
 * Pairs a device token with a user id through one shared static instance, whose public fields
 * callers such as DeviceTokenCreated.getToken change in place.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

public class DeviceToken {
    @SerializedName("device_token")
    public String device_token;

    @SerializedName("user_id")
    public String user_id;

    private static final DeviceToken instance = new DeviceToken();

    public static DeviceToken getInstance(){
        return instance;
    }
}
