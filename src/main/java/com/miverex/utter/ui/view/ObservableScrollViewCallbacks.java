/*
 * Receives ObservableScrollView events; scrollY is the new vertical offset, and dragging is true
 * between touch down and up.
 */
package com.miverex.utter.ui.view;

import com.miverex.utter.model.ScrollState;

/**
 * Scroll events of an ObservableScrollView: onScrollChanged on every scroll change,
 * onDownMotionEvent when a touch goes down, onUpOrCancelMotionEvent when it ends.
 */
public interface ObservableScrollViewCallbacks {
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
