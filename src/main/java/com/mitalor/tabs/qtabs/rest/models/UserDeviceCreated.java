/*
 * Gson target for a user-device reply, whose data list wraps the inserted user with its id; only
 * the first entry is ever read.
 */
package com.mitalor.tabs.qtabs.rest.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDeviceCreated {
    /**
     * The JSON code key lands in a field named message.
     */
    @SerializedName("code")
    public String message;

    @SerializedName("status")
    public String status;

    @SerializedName("data")
    public List<Datum> insertedObj;

    /**
     * Copies the first entry's id onto that entry's user and returns it; throws when data is null
     * or empty, or when the entry has no object.
     */
    public User getUser(){
        User user = this.insertedObj.get(0).getObject();
        user.id = this.getUserId();
        return user;
    }


    public String getUserId(){
        return this.insertedObj.get(0).getLastId();
    }

    public class Datum{

        /**
         * The id key is read as the inserted row's id.
         */
        @SerializedName("id")
        public String last_insert_id;

        @SerializedName("object")
        public User object;

        public String getLastId(){
            return this.last_insert_id;
        }

        public User getObject(){
            return this.object;
        }
    }

}
