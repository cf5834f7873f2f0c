/*
 * Runnable that moves a download's on-screen progress to a given value. It sets the first label of
 * the load state and the progress value, but only while Fonts.isSameKey still accepts the target
 * and tag.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.TextView;

import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.view.DetermineProgressView;

class ProgressTextTask implements Runnable {
    final UpdateHandler owner;
    final View target;
    final String tag;
    final TextView progressLabelView;
    final FileLoadState state;
    final DetermineProgressView progressView;
    final int current;

    ProgressTextTask(UpdateHandler updateHandler, View target, String tag, TextView progressLabelView, FileLoadState state, DetermineProgressView progressView, int current) {
        this.owner = updateHandler;
        this.target = target;
        this.tag = tag;
        this.progressLabelView = progressLabelView;
        this.state = state;
        this.progressView = progressView;
        this.current = current;
    }

    @Override
    public void run() {
        // Updates only while Fonts.isSameKey accepts target and tag.
        if (Fonts.isSameKey(target, tag)) {
            if (progressLabelView != null) {
                // The label is always labels[0], whatever current is, so state.labels must have at
                // least one entry.
                progressLabelView.setText(state.labels[0]);
            }
            // This runs even when there is no label view. Unlike the finishing audio task, it
            // calls setProgress with current unchanged and sets no reset flag.
            progressView.getProgressDrawable().setProgress(current);
        }
    }
}
