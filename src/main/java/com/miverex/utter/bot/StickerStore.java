/*
 * Keeps the sticker panel's data for the whole app. loadStickerSets asks the client for the
 * sticker sets and hands the reply, with this store, to StickerSetsCallback. The panel registers
 * its grid, layout manager and pager here and drops them with clearViews. Both lists are wrapped
 * by Collections.synchronizedList, so each single call on them is synchronized; reset empties
 * them, detaches the singleton and posts StickerClearTask.
 */
package com.miverex.utter.bot;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.miverex.emojicon.EmojiconPagerConfig;
import com.miverex.emojicon.StickerGridView;
import com.miverex.utter.model.StickerItem;
import com.miverex.utter.service.ThreadPools;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Singleton holding the sticker panel data: one flat sticker list padded to whole grid rows, and
 * section entries that point into it.
 */
public class StickerStore extends RequestCallback implements EmojiconPagerConfig {

    /**
     * volatile so the double-checked locking in getInstance() never hands out a partly built
     * instance.
     */
    private static volatile StickerStore instance;

    /**
     * Raw List of TdApi.Sticker entries, the empty padding stickers included; getSticker casts
     * each entry on read.
     */
    List stickers = Collections.synchronizedList(new ArrayList<TdApi.Sticker>(200));
    /**
     * Raw List of StickerItem section entries.
     */
    List sections = Collections.synchronizedList(new ArrayList<StickerItem>(20));

    /**
     * Starts at -1 until setCurrentSetId is called.
     */
    private Long currentSetId = -1L;
    /**
     * Reset to 0 each time the sets are requested.
     */
    private AtomicInteger pendingRequests = new AtomicInteger(0);

    /**
     * Set only by loadStickerSets; a store built after reset() starts with it false.
     */
    private boolean stale;

    private GridView gridView;
    private LinearLayoutManager layoutManager;
    private ViewPager pager;

    public static StickerStore getInstance() {
        if (instance == null) {
            synchronized (StickerStore.class) {
                if (instance == null) {
                    instance = new StickerStore();
                }
            }
        }
        return instance;
    }

    public Long getCurrentSetId() {
        return currentSetId;
    }

    public void setCurrentSetId(Long val){
        this.currentSetId = val;
    }

    public List getSections(){
        return sections;
    }

    public List getStickers(){
        return stickers;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setStickerGridView(StickerGridView gridView) {
        this.gridView = gridView;
    }

    public ViewPager getPager() {
        return pager;
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }

    /**
     * Drops the view references so the store, which outlives the panel, no longer holds them.
     */
    public void clearViews(){
        gridView = null;
        layoutManager = null;
        pager = null;
    }

    public TdApi.Sticker getSticker(int position){
        return (TdApi.Sticker) stickers.get(position);
    }

    /**
     * Nulling instance makes the next getInstance() build a fresh store. The cache-file delete is
     * posted to the general pool.
     */
    public void reset(){
        // Cleared on this instance, so holders of the old reference also see it empty.
        stickers.clear();
        sections.clear();
        instance = null;

        // StickerClearTask is given this old instance.
        ThreadPools.postToGeneralPool(new StickerClearTask(this));
    }

    public boolean isEmpty(){
        // True when nothing is loaded or the store was marked stale.
        return stickers.isEmpty() || stale;
    }

    @Override
    public void onResult(TdApi.TLObject object, int requestId) {

    }

    /**
     * A size of zero or less adds nothing.
     */
    public void fillPlaceholders(int size, List to){
        // Each placeholder is an empty TdApi.Sticker.
        for (int i = 0; i < size; i++) to.add(new TdApi.Sticker());
    }

    /**
     * Ascending bubble sort by rating, done in place. Each pass moves the largest remaining set to
     * the end, so the scan shrinks by one. It stops after a pass with no swaps.
     */
    public void sortByRating(TdApi.StickerSetInfo[] sets) {
        // f counts passes; pass f compares pairs up to index length-1-f. Example: ratings 3, 1, 2:
        // pass 1 swaps twice to give 1, 2, 3; pass 2 makes no swap and ends. An empty or
        // one-element array stops after one pass.
        int f = 0;
        boolean t;
        do {
            t = false;
            ++f;
            for (int i = 0; i < sets.length - f; i++) {
                if (sets[i].rating > sets[i + 1].rating) {
                    TdApi.StickerSetInfo temp = sets[i];
                    sets[i] = sets[i + 1];
                    sets[i + 1] = temp;
                    t = true;
                }
            }
        } while (t);
    }

    public void loadStickerSets(boolean force) {
        // With both lists already filled and no force, no request is sent. The store is only
        // marked stale, which makes isEmpty() report true.
        if (!stickers.isEmpty() && !sections.isEmpty() && !force) {
            stale = true;
        } else {
            // Cleared before the new request goes out.
            pendingRequests.set(0);
            TdApi.GetStickerSets getStickerSets = new TdApi.GetStickerSets();
            getClient().send(getStickerSets, new StickerSetsCallback(this));
        }
    }
}
