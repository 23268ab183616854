/*
 * Broadcast receiver that logs each received intent action as a RECEIVER_<action> analytics event
 * and, for ACTION_PACKAGE_REMOVED, an extra UNINSTALL_APP event; any Exception is printed and
 * swallowed.
 */
package com.mitalor.tabs.qtabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            // For example, a package-removed intent logs
            // RECEIVER_android.intent.action.PACKAGE_REMOVED followed by UNINSTALL_APP.
            AnalyticsLogger.logEvent("RECEIVER_" + action);

            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                AnalyticsLogger.logEvent("UNINSTALL_APP");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
