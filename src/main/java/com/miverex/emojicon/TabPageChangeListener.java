/*
 * Keeps a SlidingTabLayout in step with its ViewPager: while pages move it updates the strip's
 * indicator and scroll, on selection it marks the matching tab, and it relays every event to the
 * layout's own listener when one is set. Around pages 5 and 6 it also slides the secondary tabs
 * and the recycler view by the configured page width.
 */
package com.miverex.emojicon;

import android.support.v4.view.ViewPager;
import android.view.View;

class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    private int currentPage;
    private int previousPage;
    private int scrollState;
    final SlidingTabLayout tabLayout;

    TabPageChangeListener(SlidingTabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // Starts at -1, which matches no page, so the reset below cannot fire until page 6 has
        // been selected and then left.
        this.previousPage = -1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        final int tabStripChildCount = tabLayout.tabStrip.getChildCount();
        if (tabStripChildCount != 0 && position >= 0 && position < tabStripChildCount) {
            tabLayout.tabStrip.setScrollPosition(position, positionOffset);
            View selectedTitle = tabLayout.tabStrip.getChildAt(position);
            // Turns the fraction into pixels of the current tab so the strip follows the drag:
            // offset 0.4 on a 100-pixel tab adds 40.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            tabLayout.scrollToTab(position, extraOffset);
            if (tabLayout.pageChangeListener != null) {
                tabLayout.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            if (tabLayout.recyclerView != null) {

                // Between pages 5 and 6 both views slide by the same fraction: at offset 0.25 the
                // secondary tabs sit a quarter page left and the recycler view three quarters of a
                // page right.
                if (position == 5 && positionOffsetPixels > 0) {
                    tabLayout.secondaryTabs.setTranslationX(-EmojiconConfig.pageWidth * positionOffset);
                    tabLayout.recyclerView.setTranslationX(EmojiconConfig.pageWidth - EmojiconConfig.pageWidth * positionOffset);

                }

                if (position == 6 && positionOffset == 0) {
                    tabLayout.secondaryTabs.setTranslationX(-EmojiconConfig.pageWidth);
                    tabLayout.recyclerView.setTranslationX(0);
                }

                // After a move from page 6 to page 0, the next scroll below page 5 puts both views
                // back to their starting positions.
                if (previousPage == 6 && currentPage == 0 && position < 5) {
                    tabLayout.secondaryTabs.setTranslationX(0);
                    tabLayout.recyclerView.setTranslationX(EmojiconConfig.pageWidth);
                }

            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        this.scrollState = state;
        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageSelected(int position) {
        previousPage = currentPage;
        currentPage = position;
        // During a drag or settle, onPageScrolled already moves the strip, so only an idle
        // selection snaps it here.
        if (this.scrollState == ViewPager.SCROLL_STATE_IDLE) {
            tabLayout.tabStrip.setScrollPosition(position, 0.0F);
            tabLayout.scrollToTab(position, 0);
        }

        for (int i = 0; i < tabLayout.tabStrip.getChildCount(); ++i) {
            tabLayout.tabStrip.getChildAt(i).setSelected(position == i);
        }

        if (tabLayout.pageChangeListener != null) {
            tabLayout.pageChangeListener.onPageSelected(position);
        }
    }
}
