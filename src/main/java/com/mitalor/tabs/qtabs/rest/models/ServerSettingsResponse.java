/*
 * Gson target for server settings, holding a server string, a contact string and an update block.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

public class ServerSettingsResponse {
    @SerializedName("server")
    public String server;

    @SerializedName("contact")
    public String contact;

    @SerializedName("update")
    public Datum update;

    /**
     * The update block, where forceUpdate is a Boolean object and stays null when the key is
     * absent.
     */
    public class Datum {
        @SerializedName("lastUpdate")
        public String lastUpdate;

        @SerializedName("forceUpdate")
        public Boolean forceUpdate;
    }
}
