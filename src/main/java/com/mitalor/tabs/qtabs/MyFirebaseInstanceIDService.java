/*
 * Firebase messaging service that handles each new FCM registration token by logging it and
 * sending it to the backend through RetroFitCalls.createDevice, using the application context.
 */
package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.mitalor.tabs.qtabs.rest.RetroFitCalls;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    /**
     * Builds a new RetroFitCalls for every token it registers.
     */
    private void registerDeviceToken(Context ctx, String token) {
        Log.i("Firebase", "Firebase Sended token to app");

        RetroFitCalls retroFitCalls = new RetroFitCalls(ctx);
        retroFitCalls.createDevice(token);
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        registerDeviceToken(getApplicationContext(), token);

    }
}
