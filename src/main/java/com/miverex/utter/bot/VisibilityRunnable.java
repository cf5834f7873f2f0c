/*
 * Applies a stored visibility value to a text view when run, so the change can be posted to the UI
 * thread.
 */
package com.miverex.utter.bot;

import android.widget.TextView;

class VisibilityRunnable implements Runnable {

    final ActiveChatHolder owner;
    final TextView view;
    final int visibility;

    VisibilityRunnable(final ActiveChatHolder owner,
                       final TextView view, final int visibility) {
        this.owner = owner;
        this.view = view;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        view.setVisibility(visibility);
    }
}
