/*
 * Forwards each touch on the chat list, and on its items, to the menu drawer layout. The drawer's
 * onTouchEvent result decides whether the touch is consumed.
 */
package com.miverex.utter.bot;

import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.ui.component.MenuDrawerLayout;

class MenuTouchListener implements View.OnTouchListener  {
    final ChatListController controller;
    final MenuDrawerLayout menuLayout;

    MenuTouchListener(final ChatListController c, final MenuDrawerLayout ml) {
        controller = c;
        menuLayout = ml;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return menuLayout.onTouchEvent(event);
    }
}
