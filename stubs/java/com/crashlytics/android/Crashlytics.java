// Stand-in for Crashlytics (com.crashlytics.sdk.android): keeps the user it is told about, sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static String userIdentifier;
    private static String userEmail;
    private static String userName;

    public static void setUserIdentifier(String identifier) {
        // This stub only stores the value, whereas the real Crashlytics attaches it to crash
        // reports.
        userIdentifier = identifier;
    }

    public static void setUserEmail(String email) {
        userEmail = email;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static String getUserIdentifier() {
        return userIdentifier;
    }

    public static String getUserEmail() {
        return userEmail;
    }

    public static String getUserName() {
        return userName;
    }
}
