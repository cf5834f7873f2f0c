/*
 * Drives repeated clicks from one Handler on the thread that built the listener: onTouch starts
 * and stops a self-posting Runnable, and downView both names the view to click and tells the
 * Runnable whether the press still holds.
 */
package com.miverex.emojicon;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once when the view is pressed, then again after initialInterval ms and every
 * normalInterval ms until it is released.
 */
public class RepeatTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View downView;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (downView == null) return;
            // Posting the next tick before clicking times each tick from the start of the last; a
            // null downView stops a tick already taken off the queue.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(downView);
        }
    };

    public RepeatTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downView = view;
                view.setPressed(true);
                // Drops any chain left from an earlier press, so two never run at once.
                handler.removeCallbacks(repeat);
                // Example: with initialInterval 400 and normalInterval 100, a 650 ms hold clicks
                // at 0, 400, 500 and 600 ms.
                handler.postDelayed(repeat, initialInterval);
                clickListener.onClick(view);
                // Returning true on DOWN keeps the UP or CANCEL of this gesture coming here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                view.setPressed(false);
                downView = null;
                return true;
        }
        return false;
    }
}
