package com.mitalor.tabs.qtabs.helpers;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed; returns false so the view's click still fires.
 */
public class TouchListenerProvider {

    public View.OnTouchListener listener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getActionMasked();
            // Only press, release and cancel change alpha. Cancel restores it when a parent such
            // as a scrolling list takes the gesture.
            if (action == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.7f);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1f);
            }
            return false;
        }
    };
}
