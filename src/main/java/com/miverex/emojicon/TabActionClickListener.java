/*
 * Forwards a tab click to the layout's tab action, reading it at click time, and does nothing when
 * no handler or action is set.
 */
package com.miverex.emojicon;

import android.view.View;

class TabActionClickListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    TabActionClickListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        if (tabLayout.tabActionHandler != null && tabLayout.tabActionHandler.getTabAction() != null)
            tabLayout.tabActionHandler.getTabAction().onTabAction(v);
    }
}
