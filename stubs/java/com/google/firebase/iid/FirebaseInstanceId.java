// Stand-in for Firebase's FirebaseInstanceId (firebase-iid): a device token made once and kept, no network.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here, unlike Firebase, which may give null before a token is ready.
     */
    public synchronized String getToken() {
        if (token == null) {
            token = "stub-" + UUID.randomUUID();
        }
        return token;
    }
}
