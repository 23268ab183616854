package com.mitalor.tabs.qtabs;

import com.amplitude.api.Amplitude;

import org.json.JSONObject;

/**
 * Hands events to Amplitude; needs no Context, so it may be called before any activity exists.
 */
public class AnalyticsLogger {

    /**
     * Sends the name with no properties, through the same Amplitude instance as the two-argument
     * form.
     */
    public static void logEvent(String eventName) {
        Amplitude.getInstance().logEvent(eventName);
    }

    /**
     * props may be null.
     */
    public static void logEvent(String eventName, JSONObject props) {
        Amplitude.getInstance().logEvent(eventName, props);
    }
}
