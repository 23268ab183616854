// Stand-in for Crashlytics Answers: keeps the last content view, sends nothing.
package com.crashlytics.android.answers;

public class Answers {
    private static final Answers instance = new Answers();
    private ContentViewEvent lastContentView;

    public static Answers getInstance() {
        return instance;
    }

    public void logContentView(ContentViewEvent event) {
        lastContentView = event;
    }

    public ContentViewEvent getLastContentView() {
        return lastContentView;
    }
}
