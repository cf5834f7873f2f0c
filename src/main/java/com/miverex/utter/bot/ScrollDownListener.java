/*
 * Click handler for the chat's scroll-down button, bound to one ActiveChatHolder whose list and
 * button it drives.
 */
package com.miverex.utter.bot;

import android.view.View;

class ScrollDownListener implements View.OnClickListener {

    final ActiveChatHolder owner;

    ScrollDownListener(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Position 0 holds the newest message. The button state is reset to match without waiting
        // for a scroll callback.
        owner.recyclerView.scrollToPosition(0);
        owner.updateScrollDownButton(owner.scrollDownButton, 0);
    }
}
