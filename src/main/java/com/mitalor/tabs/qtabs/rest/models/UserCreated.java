/*
 * Gson target for a user-creation reply, where getUser returns the embedded user and fills its id
 * from last_insert_id when the user object has none.
 */
package com.mitalor.tabs.qtabs.rest.models;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class UserCreated {
    @SerializedName("error")
    public String error;

    @SerializedName("status")
    public String status;

    @SerializedName("body")
    public String body;

    @SerializedName("data")
    public User data;

    @SerializedName("last_insert_id")
    public String last_insert_id;

    /**
     * Returns null when data is missing; otherwise it overwrites data.id in place before returning
     * it.
     */
    public User getUser(){
        // log only the id; the user object carries password and tokens
        Log.i("UserCreated/getUser", "id " + ((this.data != null) ? this.data.id : null));
        if (this.data != null){
            this.data.id = this.getUserId();
        }
        return data;
    }

    /**
     * Prefers the user's own id, so when data.id is null and last_insert_id is "15" the result is
     * "15"; a null data throws NullPointerException, which is why getUser checks data first.
     */
    public String getUserId(){
        return (this.data.id != null) ? this.data.id : this.last_insert_id;
    }

    /**
     * Wrapper holding a user under an object key.
     */
    public class Datum{
        @SerializedName("object")
        public User object;

        public User getObject(){
            return this.object;
        }
    }
}
