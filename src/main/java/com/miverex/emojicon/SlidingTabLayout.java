package com.miverex.emojicon;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link Activity} or
 * {@link Fragment} call
 * {@link #setViewPager(ViewPager,SlidingTabLayout,RecyclerView)} providing it the ViewPager this view
 * should represent.
 * <p>
 * This class is optimized for when the tab strip is populated with images for each tab.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    RecyclerView recyclerView;

    /**
     * Requires the pager and its adapter to be set. The count + 1 leaves room for the extra action
     * tab: for example, a 1080px screen with 6 pages gives each tab at least 1080 / 7 = 154px.
     */
    protected ImageView createTabView(Context context) {
        ImageView view = new ImageView(context);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setMinimumWidth(getResources().getDisplayMetrics().widthPixels / (viewPager.getAdapter().getCount() + 1));
        return view;
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    /**
     * May be null; the action tab then does nothing when pressed.
     */
    public EmojiconConfig tabActionHandler;
    final SlidingTabStrip tabStrip;
    private SparseArray cachedViews = new SparseArray();
    private int tabPadding;
    private boolean distributeEvenly;
    ViewPager.OnPageChangeListener pageChangeListener;
    ViewPager viewPager;
    SlidingTabLayout secondaryTabs;
    private int scrollPosition;
    private int scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Disable the Scroll Bar
        setHorizontalScrollBarEnabled(false);
        // Make sure that the Tab Strips fills this View
        setFillViewport(true);

        // 24dp of space kept before a scrolled-to tab, for example 48px at density 2.
        tabPadding = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Set the custom {@link TabColorizer} to be used.
     * <p>
     * If you only require simple custmisation then you can use
     * {@link #setSelectedIndicatorColors(int...)} to achieve
     * similar effects.
     */
    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setCustomTabColorizer(tabColorizer);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Sets the colors to be used for indicating the selected tab. These colors are treated as a
     * circular array. Providing one color will mean that all tabs are indicated with the same color.
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * Set the {@link ViewPager.OnPageChangeListener}. When using {@link SlidingTabLayout} you are
     * required to set any {@link ViewPager.OnPageChangeListener} through this method. This is so that
     * the layout can update it's scroll position correctly.
     *
     * @see ViewPager#setOnPageChangeListener(ViewPager.OnPageChangeListener)
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setScrollPosition(int position, int offset) {
        scrollPosition = position;
        scrollOffset = offset;
    }

    /**
     * Set the {@link ViewPager} for use in this view. If {@code null} is given, then the tab strip
     * will be emptied.
     *
     * @param viewPager ViewPager
     */
    public void setViewPager(ViewPager viewPager, SlidingTabLayout secondaryTabs, RecyclerView recyclerView) {
        // The strip is emptied before the new pager is read, so passing null leaves no tabs.
        // secondaryTabs should be non-null whenever recyclerView is, because the page listener
        // moves both together.
        this.secondaryTabs = secondaryTabs;
        this.recyclerView = recyclerView;
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
            populateTabStrip();
        }
    }

    /**
     * Builds one tab per page plus one extra action tab. The adapter must be a TabIconAdapter and
     * must return an icon for index getCount() as well.
     */
    private void populateTabStrip() {
        final TabIconAdapter adapter = (TabIconAdapter) viewPager.getAdapter();
        final TabSelectListener tabSelectListener = new TabSelectListener(this);

        for (int i = 0; i < adapter.getCount() + 1; i++) {

            View tabView = createTabView(getContext());

            if (tabView instanceof ImageView) {
                ImageView tabImg = (ImageView) tabView;
                tabImg.setImageDrawable(getResources().getDrawable(adapter.getIconRes(i)));
                // Marks the tab of the page already showing, since onPageSelected only fires on
                // later changes.
                if (viewPager.getCurrentItem() == i)
                    tabImg.setSelected(true);
            }

            // The last page's tab gets the wrapping listener, and the other page tabs share one
            // select listener. The extra tab has no click listener, only the repeating touch
            // listener.
            if (i < adapter.getCount()) {
                if (i == adapter.getCount() - 1)
                    tabView.setOnClickListener(new TabClickWrapper(this, tabSelectListener));
                else
                    tabView.setOnClickListener(tabSelectListener);
            }
            else if (i == adapter.getCount()) {
                // The extra tab after the pages triggers the tab action
                tabView.setOnTouchListener(new RepeatTouchListener(1000, 50, new TabActionClickListener(this)));
            }

            tabStrip.addView(tabView);

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Brings the current tab into view when the layout is attached.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Indexes outside the strip are ignored, as is an empty strip.
     */
    final void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }

        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;

            // The first tab at rest scrolls to 0, and any other position keeps tabPadding of room
            // on the left. For example, a tab at left 300 with 48px padding gives scrollX 252.
            if (tabIndex > 0 || positionOffset > 0) {
                // If we're not at the first child and are mid-scroll, make sure we obey the offset
                targetScrollX -= tabPadding;
            }

            scrollTo(targetScrollX, 0);
        }
    }

}
