/*
 * Builds the emoji keyboard popup: it inflates the layout and fills a ViewPager with a
 * recent-emoji grid, one grid per emoji page and the sticker grid, then wires the tab strip and
 * the sticker set strip to that pager. Taps on any emoji grid come to onItemClick, which reports
 * the emoji, moves it to the front of the recent list and saves that list in SharedPreferences. A
 * global layout listener on the root view measures the soft keyboard on every layout pass, resizes
 * the popup to match and reports open and close transitions. Listeners are set after construction
 * and may stay null.
 */
package com.miverex.emojicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.miverex.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoji keyboard: a popup over the soft keyboard (or in its place) holding a pager of recent
 * emoji, the five emoji pages and the sticker page, the tab strip with the repeating backspace
 * tab, and the sticker set strip that slides in over the tabs on the sticker page.
 */
public class EmojiPopup extends PopupWindow implements EmojiconConfig.TabAction, AdapterView.OnItemClickListener {
    /**
     * One icon per pager page in order, recent first and stickers seventh, then backspace for the
     * action tab.
     */
    private static final int[] TAB_ICONS = {Drawables.ic_smiles_recent, Drawables.ic_smiles_smile,
            Drawables.ic_smiles_flower, Drawables.ic_smiles_bell, Drawables.ic_smiles_car,
            Drawables.ic_smiles_grid, Drawables.ic_smiles_sticker, Drawables.ic_smiles_backspace};
    /**
     * Cap on the recent list; a tap that makes it 41 long drops the oldest entry.
     */
    private static final int MAX_RECENT = 40;

    private final Context context;
    private final View rootView;
    private final BaseAdapter stickerAdapter;
    private final RecyclerView stickerSetList;
    /**
     * Shared with recentAdapter, so changing it and notifying redraws the recent page without a
     * new adapter.
     */
    private final List<Integer> recent = new ArrayList<>();
    private final EmojiAdapter recentAdapter;
    private OnEmojiconClickListener emojiconClickListener;
    private OnBackspaceClickListener backspaceClickListener;
    private EmojiPopupListener popupListener;
    /**
     * Last open state seen by onRootLayout, so the listener hears only transitions, not every
     * layout pass.
     */
    private boolean keyboardOpen;

    /**
     * @param rootView         the activity's root view; the popup shows at its bottom and it is
     *                         watched for the soft keyboard
     * @param config           receives the pager, the sticker grid and the set strip's layout
     *                         manager
     * @param stickerAdapter   adapter of the sticker page
     * @param stickerSetAdapter adapter of the sticker set strip
     */
    public EmojiPopup(Context context, View rootView, EmojiconPagerConfig config, BaseAdapter stickerAdapter, RecyclerView.Adapter stickerSetAdapter) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.stickerAdapter = stickerAdapter;

        View view = LayoutInflater.from(context).inflate(Layouts.emojicons, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(context.getResources().getDimensionPixelSize(Dimens.keyboard_height));
        setBackgroundDrawable(new ColorDrawable());

        // Recent must be loaded before its adapter is made and before the pager picks its first
        // page below.
        loadRecent();
        // Index 0 is recent, emoji page p goes to index p + 1, and index 6 is stickers.
        View[] pages = new View[7];
        recentAdapter = new EmojiAdapter(recent);
        pages[0] = emojiGrid(recentAdapter);
        int[][] emojiPages = Emojicon.pages();
        for (int p = 0; p < emojiPages.length; p++) {
            List<Integer> codes = new ArrayList<>(emojiPages[p].length);
            for (int c : emojiPages[p]) codes.add(c);
            pages[p + 1] = emojiGrid(new EmojiAdapter(codes));
        }
        StickerGridView stickerGrid = new StickerGridView(context);
        // As many columns as the sticker lists are padded for (StickerSetsCallback).
        stickerGrid.setNumColumns(EmojiconConfig.screenWidth / DensityHelper.sizeTall);
        stickerGrid.setAdapter(stickerAdapter);
        pages[6] = stickerGrid;

        ViewPager pager = (ViewPager) view.findViewById(Ids.emojis_pager);
        pager.setAdapter(new TabIconAdapter(pages, TAB_ICONS));
        // With nothing recent yet, the keyboard opens on the first emoji page rather than on an
        // empty grid.
        if (recent.isEmpty()) pager.setCurrentItem(1);

        // screenWidth has to be set before construction: it gives both the sticker columns and
        // this page width.
        EmojiconConfig.pageWidth = EmojiconConfig.screenWidth;
        stickerSetList = (RecyclerView) view.findViewById(Ids.sticker_micro_thumb_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        stickerSetList.setLayoutManager(layoutManager);
        stickerSetList.setAdapter(stickerSetAdapter);
        // Starts one page width to the right, off screen, so the strip stays hidden until the
        // sticker page brings it in.
        stickerSetList.setTranslationX(EmojiconConfig.pageWidth);

        // The strip is its own secondary tabs: on the sticker page it slides out for the set strip.
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(Ids.sliding_tabs);
        // The EmojiconConfig wraps this popup as its TabAction, which leads to onTabAction.
        tabs.tabActionHandler = new EmojiconConfig(this);
        tabs.setViewPager(pager, tabs, stickerSetList);

        // Hands the built views to the caller's config, so they can be driven from outside the
        // popup.
        config.setPager(pager);
        config.setStickerGridView(stickerGrid);
        config.setLayoutManager(layoutManager);

        // Runs on every layout of the root, so keyboard changes are seen without any input method
        // callback.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onRootLayout();
            }
        });
    }

    public void setOnEmojiconClickListener(OnEmojiconClickListener listener) {
        emojiconClickListener = listener;
    }

    public void setOnBackspaceClickListener(OnBackspaceClickListener listener) {
        backspaceClickListener = listener;
    }

    public void setEmojiPopupListener(EmojiPopupListener listener) {
        popupListener = listener;
    }

    public boolean isKeyboardOpen() {
        return keyboardOpen;
    }

    /**
     * Shows the keyboard at the bottom of the window with the sticker lists as they are now.
     */
    public void showAtBottom() {
        // Both sticker adapters are refreshed before showing, as the popup keeps its views between
        // shows.
        stickerAdapter.notifyDataSetChanged();
        stickerSetList.getAdapter().notifyDataSetChanged();
        showAtLocation(rootView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    /**
     * Keyboard height = screen height less the visible frame and the status bar, as
     * BotKeyboardPopup measures it; more than 100px counts as open. The popup takes that height.
     */
    private void onRootLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // Example: heightPixels 1920, frame top 75 and bottom 1845 with a 75px status bar gives
        // 1920 - 1770 - 75 = 75, under 100, so closed; a frame bottom of 1100 gives 820, so open.
        int height = context.getResources().getDisplayMetrics().heightPixels - (r.bottom - r.top);
        // getIdentifier returns 0 when the platform has no such dimen, and the status bar is then
        // not subtracted.
        int statusBar = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBar > 0) height -= context.getResources().getDimensionPixelSize(statusBar);
        if (height > 100) {
            // Only a changed height resizes, and a popup already on screen is updated in place.
            if (height != getHeight()) {
                setHeight(height);
                if (isShowing()) update(ViewGroup.LayoutParams.MATCH_PARENT, height);
            }
            // onSizeChanged fires once per opening, on the pass that first sees the keyboard open.
            if (!keyboardOpen && popupListener != null) popupListener.onSizeChanged(height);
            keyboardOpen = true;
        } else {
            // A keyboard that goes away while the popup is hidden changes keyboardOpen but reports
            // nothing.
            if (keyboardOpen && isShowing() && popupListener != null) popupListener.onClosed();
            keyboardOpen = false;
        }
    }

    /**
     * Called for the tab strip's action tab; it does nothing until a backspace listener is set.
     */
    @Override
    public void onTabAction(View view) {
        if (backspaceClickListener != null) backspaceClickListener.onBackspaceClicked(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every grid's adapter is an EmojiAdapter of Integer code points, the recent one included.
        int codePoint = (Integer) parent.getAdapter().getItem(position);
        if (emojiconClickListener != null) emojiconClickListener.onEmojiconClicked(new Emojicon(codePoint));
        // Removes by value, not index: Integer.valueOf selects remove(Object), so a repeat tap
        // moves the emoji to the front instead of duplicating it.
        recent.remove(Integer.valueOf(codePoint));
        recent.add(0, codePoint);
        // With 41 entries, index 40 is the oldest one.
        if (recent.size() > MAX_RECENT) recent.remove(MAX_RECENT);
        recentAdapter.notifyDataSetChanged();
        StringBuilder sb = new StringBuilder();
        // Saved as code points each followed by a comma, for example 12,34, which loadRecent reads
        // back.
        for (int c : recent) sb.append(c).append(',');
        // apply writes in the background, so a tap does not wait on disk.
        prefs().edit().putString("recent", sb.toString()).apply();
    }

    private void loadRecent() {
        // An empty preference splits to one empty string, which the length check skips; a
        // non-numeric piece would throw NumberFormatException.
        for (String s : prefs().getString("recent", "").split(",")) {
            if (s.length() > 0) recent.add(Integer.valueOf(s));
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("emojicon", Context.MODE_PRIVATE);
    }

    /**
     * Each emoji grid fits as many sizeLarge columns as its width allows and stretches them over
     * the rest; all share this popup as click listener.
     */
    private GridView emojiGrid(EmojiAdapter adapter) {
        GridView grid = new GridView(context);
        grid.setColumnWidth(DensityHelper.sizeLarge);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        return grid;
    }

    private class EmojiAdapter extends BaseAdapter {
        private final List<Integer> codes;

        EmojiAdapter(List<Integer> codes) {
            this.codes = codes;
        }

        @Override
        public int getCount() {
            return codes.size();
        }

        @Override
        public Object getItem(int position) {
            return codes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is null or an EmojiCell made here, as these grids hold no other views.
            EmojiCell cell = (EmojiCell) convertView;
            if (cell == null) {
                cell = new EmojiCell(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityHelper.sizeLarge));
            }
            // numberOf gives 0 for a code point outside the sheets; a new drawable is made on each
            // bind, sized sizeMedium inside a sizeLarge cell.
            cell.drawable = new EmojiDrawable(context.getResources(), EmojiconHandler.numberOf(codes.get(position)), DensityHelper.sizeMedium);
            cell.invalidate();
            return cell;
        }
    }

    /**
     * Draws one emoji centred; EmojiDrawable always draws at its own size from the origin.
     */
    private static class EmojiCell extends View {
        EmojiDrawable drawable;

        EmojiCell(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Example: a 120px wide cell with sizeMedium 80 shifts the drawing 20px right.
            canvas.translate((getWidth() - DensityHelper.sizeMedium) / 2f, (getHeight() - DensityHelper.sizeMedium) / 2f);
            drawable.draw(canvas);
        }
    }
}
