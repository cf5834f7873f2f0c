/*
 * Processes one GetStickerSet response. It records a section item pointing at the set's first
 * sticker and at the index where the set begins, appends all of the set's stickers to the store's
 * shared list, and pads the list to a whole number of spanCount-wide rows. Official and other sets
 * take identical steps.
 */
package com.miverex.utter.bot;

import java.util.Arrays;

import com.miverex.utter.model.StickerItem;

import org.drinkless.td.libcore.telegram.TdApi;

class StickerSetCallback extends RequestCallback {
    final StickerSetsCallback parent;
    final int spanCount;

    StickerSetCallback( StickerSetsCallback parent, int spanCount) {
        this.parent = parent;
        this.spanCount = spanCount;
    }

    @Override
    public void onResult(TdApi.TLObject object, int index) {
        switch (object.getConstructor()) {
            case TdApi.StickerSet.CONSTRUCTOR:
                TdApi.StickerSet set = (TdApi.StickerSet) object;
                TdApi.Sticker[] stickers = set.stickers;
                // For example, with spanCount 5 and 7 stickers, ceil(7/5)=2 rows give 10 cells, so
                // 3 placeholders are added.
                int placeHoldersCount = ((int) Math.ceil((double) stickers.length / spanCount) * spanCount) - stickers.length;

                if (set.isOfficial) {
                    StickerItem item = new StickerItem();
                    // stickers[0] needs a non-empty set; an empty array throws
                    // ArrayIndexOutOfBoundsException.
                    item.sticker = stickers[0];
                    // The position is read before addAll, so it is the index of this set's first
                    // sticker in the shared list.
                    item.position = parent.manager.stickers.size();
                    parent.manager.stickers.addAll(Arrays.asList(stickers));
                    parent.manager.sections.add(item);
                    parent.manager.fillPlaceholders(placeHoldersCount, parent.manager.stickers);
                } else {
                    StickerItem item = new StickerItem();
                    item.sticker = stickers[0];
                    // The position is read before addAll, so it is the index of this set's first
                    // sticker in the shared list.
                    item.position = parent.manager.stickers.size();
                    parent.manager.stickers.addAll(Arrays.asList(stickers));
                    parent.manager.sections.add(item);
                    parent.manager.fillPlaceholders(placeHoldersCount, parent.manager.stickers);
                }
                break;
        }
    }
}
