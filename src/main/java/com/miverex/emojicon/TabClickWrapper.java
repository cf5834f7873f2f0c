/*
 * Passes each click unchanged to the wrapped listener; the stored layout reference is never read
 * by onClick.
 */
package com.miverex.emojicon;

import android.view.View;

class TabClickWrapper implements View.OnClickListener {
    final View.OnClickListener clickListener;
    final SlidingTabLayout tabLayout;

    TabClickWrapper(SlidingTabLayout tabLayout, View.OnClickListener clickListener) {
        this.tabLayout = tabLayout;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        clickListener.onClick(v);
    }
}
