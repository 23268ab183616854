// Stand-in for Crashlytics Answers' ContentViewEvent.
package com.crashlytics.android.answers;

public class ContentViewEvent {
    private String contentName;
    private String contentType;
    private String contentId;

    public ContentViewEvent putContentName(String name) {
        contentName = name;
        return this;
    }

    public ContentViewEvent putContentType(String type) {
        contentType = type;
        return this;
    }

    public ContentViewEvent putContentId(String id) {
        contentId = id;
        return this;
    }

    public String getContentName() {
        return contentName;
    }

    public String getContentType() {
        return contentType;
    }

    public String getContentId() {
        return contentId;
    }
}
