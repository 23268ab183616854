// Stand-in for the Facebook SDK's AccessToken: the session of the account signed in by LoginButton.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private static AccessToken current;
    private final String token;
    final JSONObject account;

    public AccessToken(String token, JSONObject account) {
        this.token = token;
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}
