// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the signed-in stand-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    // The stand-in answers every field of the account.
    public void setParameters(Bundle parameters) {
    }

    /**
     * Posts the token's stored account to the main looper, with no network call. The real request
     * queries the Graph API in the background.
     */
    public void executeAsync() {
        final JSONObject me = accessToken == null ? null : accessToken.account;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }
}
