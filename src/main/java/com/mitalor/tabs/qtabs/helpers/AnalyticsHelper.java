/*
 * Sends screen views to Firebase Analytics and content views to Answers; the single-name logScreen
 * reuses the screen name as the class name.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.app.Activity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsHelper {

    public static void logScreen(Activity activity, String name) {
        logScreen(activity,name,name);
    }

    public static void logScreen(Activity activity, String name, String className) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setCurrentScreen(activity, name, className);
    }

    /**
     * A null id throws NullPointerException at toString before Answers is called, so callers must
     * always pass an id.
     */
    public static void logContentView(String type, String name, Integer id) {
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName(name)
                .putContentType(type)
                .putContentId(id.toString()));
    }
}
