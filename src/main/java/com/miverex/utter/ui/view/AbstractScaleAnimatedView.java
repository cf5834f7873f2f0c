/*
 * Gives a view hide and show calls that animate its scale between full size and zero over DURATION
 * milliseconds. The hidden flag keeps repeated calls from restarting the animation. Visibility is
 * never touched, so a hidden view keeps its place in the layout.
 */
package com.miverex.utter.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that scales itself out of sight (hide) and back to full size (show). Each call starts an
 * animation only when it changes the state, so both may be called on every scroll frame.
 */
public abstract class AbstractScaleAnimatedView extends View {
    private static final int DURATION = 200;
    /**
     * True after hide until show; it starts false, so the first show does nothing.
     */
    private boolean hidden;

    public AbstractScaleAnimatedView(Context context) {
        super(context);
    }

    public AbstractScaleAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractScaleAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public AbstractScaleAnimatedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hides the view by scaling it to 0.
     */
    public void hide() {
        if (hidden) return;
        hidden = true;
        scale(0f);
    }

    /**
     * Shows the view again at full size.
     */
    public void show() {
        if (!hidden) return;
        hidden = false;
        scale(1f);
    }

    private void scale(float to) {
        // Cancelling first makes a reversal start from whatever scale the running animation had
        // reached.
        animate().cancel();
        animate().scaleX(to).scaleY(to).setDuration(DURATION).start();
    }
}
