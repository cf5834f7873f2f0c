/*
 * Processes the list of installed sticker sets. It resets the store's stickers and sections,
 * reloads recent stickers into the head of the list and pads them to full rows, and adds two fixed
 * section items. It then orders the sets with sortByRating and sends one GetStickerSet request per
 * set, each answered by a StickerSetCallback that appends that set.
 */
package com.miverex.utter.bot;

import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.R;
import com.miverex.utter.model.StickerItem;
import com.miverex.utter.ui.activity.AbstractActivity;

import java.util.ArrayList;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

class StickerSetsCallback extends RequestCallback {
    final StickerStore manager;

    StickerSetsCallback( StickerStore manager) {
        this.manager = manager;
    }

    @Override
    public void onResult(TdApi.TLObject object, int index) {
        switch (object.getConstructor()) {
            case TdApi.StickerSets.CONSTRUCTOR:
                TdApi.StickerSetInfo[] sets = ((TdApi.StickerSets) object).sets;
                // Both lists are cleared before load refills stickers with the recent entries, so
                // a repeated response does not duplicate anything.
                manager.stickers.clear();
                manager.sections.clear();

                RecentStickers.getInstance().load();

                // number of sticker columns that fit the screen width
                int spanCount = AbstractActivity.screenWidth / DensityHelper.sizeTall;
                // For example, with spanCount 4 and 6 recent stickers, ceil(6/4)=2 rows give 8
                // cells, so 2 placeholders are added. With no recent stickers the count is 0.
                int placeHoldersCount = ((int) Math.ceil((double) manager.stickers.size() / spanCount) * spanCount) - manager.stickers.size();
                manager.fillPlaceholders(placeHoldersCount, manager.stickers);

                List list = new ArrayList<StickerItem>(2);
                StickerItem recentItem = new StickerItem();
                recentItem.iconRes = R.drawable.ic_smiles_smile;
                list.add(recentItem);
                StickerItem customItem = new StickerItem();
                customItem.iconRes = R.drawable.ic_smiles_recent;
                list.add(customItem);
                // The two fixed items come first in sections, before any per-set items the
                // callbacks add.
                manager.sections.addAll(list);

                // The sets are sorted before the loop, so the requests go out in sorted order.
                manager.sortByRating(sets);

                for (int i = 0; i < sets.length; i++) {
                    TdApi.StickerSetInfo info = sets[i];
                    TdApi.GetStickerSet getStickerSet = new TdApi.GetStickerSet();
                    getStickerSet.setId = info.id;
                    // Each callback gets the spanCount computed here, so every set is padded to
                    // the same column count as the recent rows.
                    getClient().send(getStickerSet, new StickerSetCallback(this, spanCount));
                }
                break;
        }
    }
}
