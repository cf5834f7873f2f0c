/*
 * Adds nothing to RecyclerView; its only constructor is the two-argument one that layout inflation
 * calls.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView inflated from the chat-list and contact-list layouts.
 */
public class SimpleRecyclerView extends RecyclerView {

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
