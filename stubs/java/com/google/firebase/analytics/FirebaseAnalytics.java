// Stand-in for Firebase's FirebaseAnalytics (firebase-analytics): keeps the current screen, sends nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private String currentScreen;

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Ignores the activity and screenClassOverride and records nothing, unlike Firebase, which
     * attaches the screen to later events.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        currentScreen = screenName;
    }

    public String getCurrentScreen() {
        return currentScreen;
    }
}
