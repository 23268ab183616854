/*
 * Starts ViewFader's shared fade-out animation on one view with the given duration, and attaches a
 * HideOnEndListener that hides the view once the fade ends. ViewFader posts this runnable to its
 * Handler after a delay. Only the duration and the view are kept.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.view.View;
import android.view.animation.DecelerateInterpolator;

class FadeRunnable implements Runnable {
    final int duration;
    final View view;

    FadeRunnable(ViewFader fader, int duration, View view) {
        this.duration = duration;
        this.view = view;
    }

    @Override
    public void run() {
        // The animation object is static and shared, so each run overwrites the interpolator, the
        // duration and the listener for every view that uses it.
        ViewFader.fadeOutAnimation.setInterpolator(new DecelerateInterpolator());
        ViewFader.fadeOutAnimation.setDuration(duration);
        ViewFader.fadeOutAnimation.setAnimationListener(new HideOnEndListener(this));
        view.startAnimation(ViewFader.fadeOutAnimation);
    }
}
