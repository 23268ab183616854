/*
 * User model backed by one shared static instance. setInstance copies a parsed user's fields into
 * it and removeInstance nulls them again, always keeping the same object, so references already
 * handed out stay current. isLogged decides login state from whether id parses to a positive int.
 * useUkelele does not read the useUkelele field; it reads the chosen instrument index from
 * preferences and checks the matching instrument_dirs resource entry.
 */
package com.mitalor.tabs.qtabs.rest.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.model.BaseModel;
import com.qtabs.tabs.qtabs.R;

import java.util.List;

public class User extends BaseModel {
    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("lastname")
    public String lastname;

    @SerializedName("email")
    public String email;

    @SerializedName("username")
    public String username;

    @SerializedName("password")
    public String password;

    @SerializedName("image_uri")
    public String image_uri;

    @SerializedName("facebook_id")
    public String facebook_id;

    @SerializedName("facebook_token")
    public String facebook_token;

    @SerializedName("birthday")
    public String birthday;

    @SerializedName("country")
    public String country;

    @SerializedName("device_token")
    public String device_token;

    @SerializedName("useUkelele")
    public Boolean useUkelele = false;

    @SerializedName("favorites")
    public List<Favorite> favorites;

    /**
     * The single shared object, created in the static block; getInstance, setInstance and
     * removeInstance all return this same reference.
     */
    private static final User instance;

    static{
        instance = new User();
    }

    public static User getInstance(){
        return instance;
    }

    /**
     * Returns false for null or for any text parseInt rejects, such as "12a" or a number beyond
     * the int range like "3000000000".
     */
    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException | NullPointerException e) {
            return false;
        }
        // only got here if we didn't return false
        return true;
    }

    /**
     * "42" gives true, while "0", "-3", null and "abc" all give false, because the id must parse
     * and be above zero.
     */
    public Boolean isLogged(){
        if (!isInteger(this.id))
            return false;

        Integer id = Integer.parseInt(this.id);
        Log.d("User Model", "User ID "+id);
        if ( id > 0 )
            return true;
        return false;
    }

    /**
     * Copies field by field instead of swapping the object, so earlier holders of the instance see
     * the new data; the favorites list is shared by reference, and useUkelele is not copied.
     */
    public static User setInstance(User user){
        instance.id = user.id;
        instance.name = user.name;
        instance.lastname = user.lastname;
        instance.email = user.email;
        instance.username = user.username;
        instance.password = user.password;
        instance.image_uri = user.image_uri;
        instance.facebook_id = user.facebook_id;
        instance.facebook_token = user.facebook_token;
        instance.birthday = user.birthday;
        instance.device_token = user.device_token;
        instance.favorites = user.favorites;
        instance.country = user.country;
        return instance;
    }

    /**
     * Clears the same fields setInstance copies, keeping the object itself; useUkelele keeps its
     * current value.
     */
    public static User removeInstance(){
        instance.id = null;
        instance.name = null;
        instance.lastname = null;
        instance.email = null;
        instance.username = null;
        instance.password = null;
        instance.image_uri = null;
        instance.facebook_id = null;
        instance.facebook_token = null;
        instance.birthday = null;
        instance.device_token = null;
        instance.favorites = null;
        instance.country = null;

        return instance;
    }

    /**
     * Reads instrument_key from preferences, which is 0 when unset, and picks that entry of
     * instrument_dirs; an index past the end of the array throws ArrayIndexOutOfBoundsException.
     */
    public Boolean useUkelele(Context context){

        int instrument_key = PrefsHelper.getIntOrZero(context, "instrument_key");

        String instrument_dir = context.getResources().getStringArray(R.array.instrument_dirs)[instrument_key];

        // Matches anywhere in the entry, so any directory name containing "ukulele" counts.
        return instrument_dir.contains("ukulele");
    }
}
