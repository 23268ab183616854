package com.mitalor.tabs.qtabs;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.facebook.AccessToken;
import com.mitalor.tabs.qtabs.helpers.PrefsHelper;
import com.mitalor.tabs.qtabs.rest.models.User;
import com.qtabs.tabs.qtabs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Map;

import songserver.SongServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared base of the tests: the song server on this machine, the host's part (PicassoProvider), and
 * no state left over from an earlier test in the app's static fields.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected SongServer server;
    protected Context context;

    /**
     * Runs before each test. Clearing the user, the Facebook token and the force-update flag keeps
     * one test's sign-in or dialog out of the next.
     */
    @Before
    public void setUpHost() {
        server = AppHost.startServer();
        AppHost.installProviders();
        context = RuntimeEnvironment.getApplication();
        // Amplitude keeps its events on the device and sends none to its servers from a test.
        Amplitude.getInstance().setOffline(true);
        User.removeInstance();
        AccessToken.setCurrentAccessToken(null);
        SongServer.setForceUpdate(false);
    }

    /** Amplitude keeps its database per process; the next test's app start opens its own. */
    @After
    public void forgetAmplitudeDatabase() throws Exception {
        // Depends on that private field name; getDeclaredField throws NoSuchFieldException if it
        // is missing.
        Field instances = Class.forName("com.amplitude.api.DatabaseHelper").getDeclaredField("instances");
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    /** Starts the app from its launcher, with the one-off playlists popup already seen. */
    protected MainActivity launch() throws Exception {
        // With the flag set the popup doesn't cover the home screen.
        PrefsHelper.setBoolean(context, "user_feature_playlists", true);
        return AppHost.launch(null);
    }

    /** Signs in through the login screen and the Facebook stand-in, as a user would. */
    protected User signIn() {
        FacebookActivity login = Robolectric.buildActivity(FacebookActivity.class).setup().get();
        login.findViewById(R.id.connectWithFbButton).performClick();
        // Returns after 10 s even if the login didn't finish, so callers see isLogged() false
        // then.
        AppHost.waitFor(() -> User.getInstance().isLogged(), 10000);
        return User.getInstance();
    }

    /**
     * Runs start, and what the main looper has queued, with the app pointed at a port where nothing
     * listens.
     */
    protected void serverDown(Runnable start) throws IOException {
        // Opening and closing a socket gives a port that had nothing listening on it a moment ago.
        ServerSocket free = new ServerSocket(0);
        free.close();
        System.setProperty("qtabs.host", "http://127.0.0.1:" + free.getLocalPort());
        try {
            start.run();
            // Queued work runs while the app still points at the dead port.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // Restored in finally so later steps reach the server even if start throws.
            System.setProperty("qtabs.host", server.url());
        }
    }

    protected static void tap(View view) {
        view.performClick();
        // The pause lets the click's work and animations settle.
        AppHost.waitFor(() -> false, 200);
    }
}
