package com.mitalor.tabs.qtabs.helpers;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Helper class for showing/hiding views with a fade.
 * <p>
 * Usage is simple, schedule a hide on inactivity with {@link #startHideTimer()}.
 * If you need to delay the auto-hide, you can call {@link #startHideTimer()}. Or
 * if you need to show the view, cancel the hide and then hide after a delay,
 * call {@link #showView(int, int, View)}.
 *
 */
public class ViewFader {
    /**
     * Process-wide singleton; its Handler binds to the looper of the thread that first calls
     * getInstance.
     */
    private static ViewFader instance;
    /**
     * Shared by every view, so starting a fade on one view cancels or replaces the listener of
     * another.
     */
    protected static Animation fadeInAnimation, fadeOutAnimation;
    private Handler handler = new Handler();

    private Runnable hideRunnable;

    /**
     * The animations are created lazily, alongside the instance.
     */
    public static ViewFader getInstance() {
        if (instance == null) {
            instance = new ViewFader();
        }

        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        }

        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        }

        return instance;
    }

    /**
     * delay and duration are ignored; the hide is always scheduled after 5000 ms with a 1000 ms
     * fade.
     */
    public void showView(int delay, int duration, View view) {
        // Ensure we always reset the hide timers
        handler.removeCallbacks(hideRunnable);
        fadeInAnimation.cancel();
        fadeOutAnimation.cancel();

        view.setVisibility(View.VISIBLE);

        // Schedule hide time for the view
        scheduleHide(5000, 1000, view);
    }

    /**
     * Does nothing useful before scheduleHide has set hideRunnable, since postDelayed is then
     * given a null runnable.
     */
    public void startHideTimer() {
        postWithDelay(hideRunnable, 5000);
    }

    /**
     * Removing first keeps at most one pending copy of the runnable, so repeated calls push the
     * deadline back rather than stacking.
     */
    private void postWithDelay(Runnable runnable, int delay) {
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    /**
     * Cancels any pending hide and running fade before replacing the runnable, so only the newest
     * view and timing apply.
     */
    public void scheduleHide(int delay, int duration, View view) {
        handler.removeCallbacks(hideRunnable);
        fadeInAnimation.cancel();
        fadeOutAnimation.cancel();

        hideRunnable = new FadeRunnable(this, duration, view);
        postWithDelay(hideRunnable, delay);
    }
}
