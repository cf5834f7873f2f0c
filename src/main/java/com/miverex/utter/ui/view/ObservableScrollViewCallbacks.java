package com.miverex.utter.ui.view;

import com.miverex.utter.model.ScrollState;

/**
 * Scroll events of an ObservableScrollView: a(scrollY, firstScroll, dragging) on every scroll
 * change, b() when a touch goes down, a(ScrollState) when it ends.
 */
public interface ObservableScrollViewCallbacks {
    void a(int scrollY, boolean firstScroll, boolean dragging);

    void b();

    void a(ScrollState scrollState);
}
