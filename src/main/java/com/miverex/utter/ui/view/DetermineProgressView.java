/*
 * Hosts one progress drawable, centring it by the size of its bounds and redrawing whenever the
 * drawable reports progress.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;

/**
 * Shows one DeterminateProgressDrawable centred in the view; every progress change of the
 * drawable redraws the view.
 */
public class DetermineProgressView extends View {
    private final DeterminateProgressDrawable progressDrawable = new DeterminateProgressDrawable() {
        @Override
        public void invalidateProgress() {
            // Uses postInvalidate rather than invalidate, so progress reported off the UI thread
            // still redraws.
            postInvalidate();
        }
    };

    public DetermineProgressView(Context context) {
        super(context);
    }

    public DeterminateProgressDrawable getProgressDrawable() {
        return progressDrawable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The canvas is moved to centre the drawable, so its drawing is enclosed.
        int count = canvas.save();
        // Uses integer halves of the spare space, e.g. a 100 px view and a 48 px drawable give a
        // 26 px shift on each axis.
        canvas.translate((getWidth() - progressDrawable.getBounds().width()) / 2, (getHeight() - progressDrawable.getBounds().height()) / 2);
        progressDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
