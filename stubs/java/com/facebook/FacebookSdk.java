// Stand-in for the Facebook SDK's FacebookSdk (com.facebook:facebook-android-sdk): nothing to set up.
package com.facebook;

public final class FacebookSdk {

    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
