/*
 * Feeds an AbsListView with sticker thumbnails, building one StickerThumbView per row or reusing a
 * recycled one. Each view is tagged with its position; a thumbnail already on disk is loaded
 * through DownloadManager, otherwise a download is requested with the sticker, the view and the
 * tag passed along, and the view is left blank until then.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.ui.view.StickerThumbView;

import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class StickerAdapter extends BaseAdapter {
    private final Context context;
    private List<TdApi.Sticker> stickers;

    public StickerAdapter(Context context, List<TdApi.Sticker> stickers) {
        this.stickers = stickers;
        this.context = context;
    }

    public int getCount() {
        return this.stickers.size();
    }

    public Object getItem(int position) {
        return this.getSticker(position);
    }

    public TdApi.Sticker getSticker(int position) {
        return this.stickers.get(position);
    }

    /**
     * Ids are simply positions, so they change whenever the list does.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view is cast straight to StickerThumbView, so every view this adapter hands
        // out must be one.
        StickerThumbView thumb = (StickerThumbView) convertView;
        if (thumb == null) {
            thumb = new StickerThumbView(this.context);
            thumb.setFocusable(false);
            thumb.setFocusableInTouchMode(false);
            thumb.setLayoutParams(new AbsListView.LayoutParams(DensityHelper.sizeTall, DensityHelper.sizeWide));
        }

        TdApi.Sticker sticker = this.stickers.get(position);

        // The position tag is passed on as a string with the view in both load paths.
        thumb.setTag(position);

        if (sticker != null && sticker.thumb != null) {
            thumb.setSticker(sticker);

            if(FileUtils.isDownloaded(sticker.thumb.photo)){
                thumb.setDrawable(DownloadManager.getInstance().loadImage(
                        sticker.thumb.photo.path,
                        FileType.USER_STICKER_THUMB,
                        thumb,
                        thumb.getTag().toString(),
                        null));
            }else {
                int id = sticker.sticker.id;
                // A download is requested only for a positive sticker id; either way the drawable
                // is cleared so a recycled view does not keep an earlier sticker's image.
                if(id > 0) {
                    DownloadManager.getInstance().download(
                            FileType.USER_STICKER_THUMB,
                            sticker.thumb.photo.id,
                            position,
                            -1,
                            new Object[]{sticker, thumb, thumb.getTag().toString(), 0, 0, id, position});
                }
                thumb.setDrawable(null);
            }
        } else {
            // A null sticker or one without a thumbnail leaves the view empty.
            thumb.setSticker(null);
            thumb.setDrawable(null);
        }

        return thumb;
    }
}
