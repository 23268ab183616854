/*
 * When the fade-out ends, sets the view of the linked FadeRunnable to GONE; without this, the view
 * would be drawn fully opaque again once the animation finishes. The start and repeat callbacks do
 * nothing.
 */
package com.mitalor.tabs.qtabs.helpers;

import android.view.View;
import android.view.animation.Animation;

class HideOnEndListener implements Animation.AnimationListener {
    final FadeRunnable fadeRunnable;

    HideOnEndListener(FadeRunnable fadeRunnable) {
        this.fadeRunnable = fadeRunnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fadeRunnable.view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
