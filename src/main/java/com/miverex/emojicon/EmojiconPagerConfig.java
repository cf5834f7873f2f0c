/*
 * Callback contract through which an implementer receives the pager, the sticker grid and the list
 * layout manager.
 */
package com.miverex.emojicon;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;

public interface EmojiconPagerConfig {
    
    void setPager(ViewPager pager);
    
    void setStickerGridView(StickerGridView gridView);
    
    void setLayoutManager(LinearLayoutManager layoutManager);
}
