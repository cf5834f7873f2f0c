/*
 * Feeds the horizontal strip of set icons from the shared StickerStore sections, reading the store
 * on every count and bind so it follows the store's current list. Each row shows a bundled icon
 * resource or the set's micro thumb: a downloaded thumb is loaded from its path, otherwise a
 * download is asked for. A click is handled by the holder against the store's pager or grid.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.R;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.bot.StickerImageLoader;
import com.miverex.utter.bot.StickerStore;
import com.miverex.utter.bot.StickerType;
import com.miverex.utter.model.StickerItem;
import com.miverex.utter.util.FileUtils;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * The sticker set strip of the emoji keyboard: one micro thumb per StickerStore section. The first
 * section leads back to the emoji pages; every other one scrolls the sticker grid to its set.
 */
public class StickerSetAdapter extends RecyclerView.Adapter<StickerSetAdapter.Holder> {
    private final Context context;

    public StickerSetAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The count comes from the store each time, so the store must change its sections only
        // with a matching adapter notify.
        return StickerStore.getInstance().getSections().size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(context);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Every section is expected to be a StickerItem; the cast fails otherwise.
        StickerItem item = (StickerItem) StickerStore.getInstance().getSections().get(position);
        holder.itemView.setTag(position);
        // The position as a string goes with the row view to the image loader or download call.
        String tag = holder.itemView.getTag().toString();
        // A recycled holder may still show the icon of the row it showed before, so it is cleared
        // before the new one is set.
        holder.image.setImageDrawable(null);
        // A non-zero iconRes wins over any sticker thumb.
        if (item.iconRes != 0) {
            holder.image.setImageResource(item.iconRes);
        } else if (item.sticker != null && item.sticker.thumb != null) {
            TdApi.File file = item.sticker.thumb.photo;
            // A thumb already on disk is loaded straight from its path.
            if (FileUtils.isDownloaded(file)) {
                StickerImageLoader.getInstance().loadStickerInto(file.path, StickerType.USER_STICKER_MICRO_THUMB, holder.itemView, tag, holder.image);
            } else if (file.id > 0) {
                // The array carries the sticker, row view, tag and image view into the download
                // call; position and -1 are passed as given.
                DownloadManager.getInstance().download(FileType.USER_STICKER_MICRO_THUMB, file.id, position, -1,
                        new Object[]{item.sticker, holder.itemView, tag, holder.image});
            }
        }
    }

    static class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;

        Holder(Context context) {
            super(new RelativeLayout(context));
            // Each cell is as wide as sizeLarge plus half of sizeSmall and fills the strip's
            // height; the icon inside is sizeMedium square and centred.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(DensityHelper.sizeLarge + DensityHelper.sizeSmall / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            image = new ImageView(context);
            image.setId(R.id.image_micro_thumb);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityHelper.sizeMedium, DensityHelper.sizeMedium);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((RelativeLayout) itemView).addView(image, lp);
            itemView.setBackgroundResource(R.drawable.item_click_transparent);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the adapter is being updated; a click then is dropped.
            if (position == RecyclerView.NO_POSITION) return;
            StickerStore store = StickerStore.getInstance();
            if (position == 0) {
                // Section 0 flips the emoji pager back to its first page.
                ViewPager pager = store.getPager();
                if (pager != null) pager.setCurrentItem(0);
            } else {
                GridView grid = store.getGridView();
                // Other sections scroll the sticker grid to the first cell of their set, read from
                // the section's position field.
                if (grid != null) grid.setSelection(((StickerItem) store.getSections().get(position)).position);
            }
        }
    }
}
