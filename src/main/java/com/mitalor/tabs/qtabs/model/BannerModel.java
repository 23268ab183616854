/*
 * A banner read by Gson that carries an external link or the name of an app Fragment class, along
 * with extra JSON data and an image. getExtraDataAsBundle turns that JSON and the image into
 * Bundle entries, and createFragment builds the named Fragment through reflection.
 */
package com.mitalor.tabs.qtabs.model;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerModel extends BaseModel {

    @SerializedName("external_link")
    public String externalLink;

    @SerializedName("internal_class")
    public String internalClass;

    @SerializedName("extra_data")
    public String extraData;

    @SerializedName("image")
    public String image;

    /**
     * Returns true only when parseInt succeeds. Null, decimals and values out of int range such as
     * "3000000000" return false.
     */
    public static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException | NullPointerException e) {
            return false;
        }
        return true;
    }


    /**
     * Example: {"song_id":"42","title":"x"} yields the int song_id=42, the string title="x" and
     * the image. Invalid JSON yields an empty Bundle, because image is added only after parsing
     * succeeds. A null extraData throws NullPointerException, which is not caught here.
     */
    public Bundle getExtraDataAsBundle(){
        Bundle args = new Bundle();


        try {
            Log.d("Banner Model","getExtraDataAsBundle:  "+extraData);

            JSONObject extraDataJson = new JSONObject(extraData.trim());

            args.putString("image", image);


            // length() is 0 for {}, whose names() is null.
            for (int ix = 0; ix < extraDataJson.length(); ix++) {
                String key = extraDataJson.names().getString(ix);
                // Nested objects and arrays are put in as their JSON text. A JSON null becomes the
                // string "null".
                String value = extraDataJson.get(key).toString();

                Log.v("Banner Model", "key = " + key + " value = " + value);


                // Keys whose value is an empty string are left out of the Bundle.
                if (!value.isEmpty()) {
                    if (isInteger(value)) {
                        args.putInt(key, Integer.parseInt(value));
                    } else {
                        args.putString(key, value);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return args;
    }

    public Fragment createFragment() {
        Fragment fragment = null;

        // An empty name returns null, while a null name throws NullPointerException. A reflection
        // failure is printed and null is returned.
        if (!this.internalClass.isEmpty()) {
            // internalClass names a Fragment class relative to the app package
            try {
                // For example, the value "a.B" loads com.mitalor.tabs.qtabs.a.B, which needs a
                // public no-argument constructor. A class that is not a Fragment throws
                // ClassCastException, which is not caught.
                fragment = (Fragment) Class.forName("com.mitalor.tabs.qtabs."+this.internalClass).newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }

        return fragment;
    }
}
