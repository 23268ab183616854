package com.mitalor.tabs.qtabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import songserver.SongServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The part of the host that Robolectric doesn't do: a song server on this machine, the manifest's
 * PicassoProvider, and starting the activity that an activity asks for.
 */
public class AppHost {

    /**
     * One server for the whole JVM, shared by every test.
     */
    public static SongServer server;

    public static SongServer startServer() {
        if (server == null) {
            // Port 0 takes any free port; qtabs.host points the app at it.
            server = SongServer.start(0);
            System.setProperty("qtabs.host", server.url());
        }
        return server;
    }

    public static void installProviders() {
        // Robolectric doesn't start the manifest's content providers, so Picasso's is set up here.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /**
     * Runs the main looper, its clock moving on with the real time as a device's does, until the
     * condition holds or the time runs out.
     */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // The condition is always checked at least once. Each round moves the looper clock 20 ms
        // and sleeps 20 ms of real time. With a false condition this becomes a pause of about
        // millis that still runs queued work.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity that the app last asked for, as the host would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext() throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the queue; it is null, and this throws,
        // when nothing was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the launcher activity and follows it to the main screen with its home menu. */
    public static MainActivity launch(Intent intent) throws ClassNotFoundException {
        startServer();
        installProviders();
        // SplashActivity asks for MainActivity only when its settings call answers, so the wait
        // allows up to 10 s. peek leaves the intent for startNext.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        MainActivity main = startNext();
        // Gives the main screen 300 ms for its first loads.
        waitFor(() -> false, 300);
        return main;
    }

    /** The texts that the screen shows, in view order. */
    public static String screenText(View view) {
        // Depth-first in child order. For example, a row with "Blue Harbor" and "(2)" gives "Blue
        // Harbor\n(2)\n".
        StringBuilder text = new StringBuilder();
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(screenText(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
