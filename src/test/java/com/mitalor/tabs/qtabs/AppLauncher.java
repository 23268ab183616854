package com.mitalor.tabs.qtabs;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the host does: a local song server, the app pointed at it, SplashActivity
 * from the launcher, then prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    /**
     * Runs as a test so Robolectric supplies the Android runtime. The null intent carries no deep
     * link.
     */
    @Test
    public void start() throws Exception {
        MainActivity main = AppHost.launch(null);
        System.out.println("Song server: " + AppHost.server.url());
        System.out.println("Screen of " + main.getClass().getSimpleName() + ":");
        System.out.println(AppHost.screenText(main.getWindow().getDecorView()));
    }

    /**
     * Lets the launcher run from a command line. It prints each failure's trace and exits 0 only
     * when the test passed.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
