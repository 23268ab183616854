/*
 * An Application subclass that, at process start and after super.onCreate, registers Crashlytics
 * through Fabric and initializes Amplitude with foreground tracking. It then sets Calligraphy's
 * default font to Oxygen-Regular from the app's assets.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.app.Application;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.qtabs.tabs.qtabs.R;

import io.fabric.sdk.android.Fabric;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class appWithCustomFont extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY");
        Amplitude.getInstance().enableForegroundTracking(this);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Oxygen-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
    }
}
