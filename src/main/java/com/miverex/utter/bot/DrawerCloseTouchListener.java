/*
 * When the menu drawer closes, sends the chat list's recycler view a synthetic ACTION_CANCEL at
 * 0,0. This ends any touch sequence the view was tracking while the drawer was open.
 */
package com.miverex.utter.bot;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.ui.listener.DrawerClosedListener;
import com.miverex.utter.ui.view.SimpleRecyclerView;

class DrawerCloseTouchListener extends DrawerClosedListener {
    final ChatListController controller;
    final SimpleRecyclerView recyclerView;

    DrawerCloseTouchListener(final ChatListController c, final SimpleRecyclerView rv) {
        controller = c;
        recyclerView = rv;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // The down time is now and the event time is 100 ms later.
        MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        recyclerView.onTouchEvent(me);
    }
}
