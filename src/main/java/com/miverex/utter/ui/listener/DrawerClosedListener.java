/*
 * Leaves slide, opened and state-change callbacks empty, so a subclass implements only
 * onDrawerClosed, called once the drawer has fully closed.
 */
package com.miverex.utter.ui.listener;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Drawer listener for code that only needs to know when the drawer has closed.
 */
public abstract class DrawerClosedListener implements DrawerLayout.DrawerListener {

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
