/*
 * Reports whether an active network is connected or connecting, optionally showing a long toast
 * when it is not; the one-argument form always shows the toast.
 */
package com.mitalor.tabs.qtabs.rest;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.qtabs.tabs.qtabs.R;

public class NetworkCheck {

    public static boolean isNetworkAvailable(final Context context){
        return NetworkCheck.isNetworkAvailable(context, true);
    }


    public static boolean isNetworkAvailable(final Context context, final Boolean displayToast) {
        boolean connected = false;
        try {

            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing service or any other exception lands in the catch, which prints the trace
            // and returns false without a toast.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            // Connecting counts as available, so a network still being set up returns true.
            if (connectivityManager != null && activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                connected = true;
            } else {
                if(displayToast) {
                    Toast.makeText(context, context.getResources().getString(R.string.action_error_internet_connection), Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connected;
    }
}
