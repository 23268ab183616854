/*
 * Wraps one private SharedPreferences file, MyPrefsFile, looked up through the application context
 * on every call, so any Context can be passed. Reads fall back to a default when the key is
 * missing: the caller's value for getInt, 0 for getIntOrZero, false for booleans and null for
 * strings. Writes use apply(), which updates the in-memory values at once and saves to disk in the
 * background, so a read right after a write sees the new value.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    /**
     * A key holding a non-int value makes getInt throw ClassCastException rather than return the
     * default.
     */
    public static int getInt(Context context, String key, int defaultVal) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defaultVal);
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(key, false);
    }

    public static int getIntOrZero(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static void setInt(Context context, String key, int value) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        sharedPref.edit()
                .putInt(key, value)
                .apply();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        // Null for a missing key is what AppHelper.getUserFromPrefs tests for.
        return sharedPref.getString(key,null);
    }
    public static void setString(Context context, String key, String value) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        sharedPref.edit()
                .putString(key, value)
                .apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        sharedPref.edit()
                .putBoolean(key, value)
                .apply();
    }
    /**
     * Removes only key; the other keys in the file stay.
     */
    public static void remove(Context context, String key) {
        SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        sharedPref.edit().remove(key).apply();
    }
}
