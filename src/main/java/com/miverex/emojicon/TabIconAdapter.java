/*
 * Serves prebuilt page views to a ViewPager and tab icons by position; pages are never rebuilt,
 * only added to and removed from the container.
 */
package com.miverex.emojicon;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over fixed page views, with one tab icon per page and one more for the action
 * tab after the last page.
 */
public class TabIconAdapter extends PagerAdapter {
    private final View[] pages;
    private final int[] icons;

    public TabIconAdapter(View[] pages, int[] icons) {
        this.pages = pages;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // Counts pages, not icons, since the trailing action icon has no page.
        return pages.length;
    }

    public int getIconRes(int position) {
        return icons[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is added each time and doubles as the page key, so a page keeps its
        // scroll position and state.
        container.addView(pages[position]);
        return pages[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
