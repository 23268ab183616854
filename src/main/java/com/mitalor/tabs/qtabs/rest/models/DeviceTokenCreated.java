/*
 * Gson target for the device-token reply, which can save the returned token in preferences under
 * "verification_token" and later load it back into the shared DeviceToken.
 */
package com.mitalor.tabs.qtabs.rest.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;

import java.util.List;

public class DeviceTokenCreated {
    @SerializedName("code")
    public  String code;

    @SerializedName("data")
    public List<DeviceToken> data;

    @SerializedName("status")
    public  String status;

    @SerializedName("device_token")
    public  String device_token;

    /**
     * A null token is skipped, so a value saved earlier is kept.
     */
    public  void storeToken(Context context){
        if (this.device_token != null)
            PrefsHelper.setString(context, "verification_token", this.device_token);
    }

    /**
     * Overwrites device_token on the shared instance at each call, so every holder of
     * DeviceToken.getInstance sees the saved value; this object's own fields are not read.
     */
    public DeviceToken getToken(Context context){
        DeviceToken d = DeviceToken.getInstance();
        d.device_token = PrefsHelper.getString(context, "verification_token");
        return d;
    }
}
