/*
 * Finds the clicked view's index among the tab strip's children and moves the pager to that page;
 * a click on a view not in the strip does nothing.
 */
package com.miverex.emojicon;

import android.view.View;

class TabSelectListener implements View.OnClickListener {
    final SlidingTabLayout tabLayout;

    TabSelectListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); i++) {
            if (v == tabLayout.tabStrip.getChildAt(i)) {
                tabLayout.viewPager.setCurrentItem(i);
                break;
            }
        }
    }
}
