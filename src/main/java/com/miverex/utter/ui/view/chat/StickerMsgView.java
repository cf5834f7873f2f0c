/*
 * Draws a sticker message. bind fits the sticker's own width and height into a CHAT_STICKER_SIZE
 * square and sets the line height from that box. If the file is on disk, bind asks
 * StickerImageLoader for it; if not and the file has a positive id, it starts a download through
 * DownloadManager. The bitmap comes back through updateImage, and until then nothing is drawn for
 * the content. The static getMaxHeight and applySize size sticker bitmaps of every StickerType,
 * not only chat ones.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.bot.StickerImageLoader;
import com.miverex.utter.bot.StickerType;
import com.miverex.utter.model.chat.StickerItem;
import com.miverex.utter.ui.view.ImageUpdatable;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Sticker message: the sticker image fitted into a square of getMaxHeight(CHAT_STICKER), loaded
 * through StickerImageLoader once the file is on disk.
 */
public class StickerMsgView extends AbstractMsgView<StickerItem> implements ImageUpdatable {
    private static final int CHAT_STICKER_SIZE = Fonts.dpToPx(160);
    private final Rect box = new Rect();
    private volatile Bitmap bitmap;

    public StickerMsgView(Context context) {
        super(context);
    }

    /**
     * Largest side, in px, a sticker bitmap of this type is decoded to.
     */
    public static int getMaxHeight(StickerType type) {
        switch (type) {
            case USER_STICKER_THUMB:
                return DensityHelper.sizeTall;
            case USER_STICKER_MICRO_THUMB:
                return DensityHelper.sizeMedium;
            default:
                return CHAT_STICKER_SIZE;
        }
    }

    /**
     * Sets the drawable's bounds to its bitmap fitted into getMaxHeight(type).
     */
    public static void applySize(BitmapDrawable drawable, StickerType type, int[] screenDims) {
        Bitmap b = drawable.getBitmap();
        Rect bounds = new Rect();
        // Both limits are the same value, so the target is a square of getMaxHeight(type) on each
        // side.
        AbstractFileMsgView.fit(b.getWidth(), b.getHeight(), getMaxHeight(type), getMaxHeight(type), bounds);
        drawable.setBounds(bounds);
    }

    @Override
    public void bind(StickerItem item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        int slot = getOrientatedIndex();
        layoutLine(item, slot, getWidthForIndex(slot));
        TdApi.Sticker sticker = ((TdApi.MessageSticker) item.message.message).sticker;
        AbstractFileMsgView.fit(sticker.width, sticker.height, CHAT_STICKER_SIZE, CHAT_STICKER_SIZE, box);
        setLineHeight((int) getContentTop(item) + box.height(), slot, item);
        // Reset before loading so a recycled view drops the previous sticker. If the file is
        // neither on disk nor has a positive id, the bitmap stays null and no image is drawn.
        bitmap = null;
        String tag = getItemViewTag();
        if (FileUtils.isDownloaded(sticker.sticker)) {
            StickerImageLoader.getInstance().loadSticker(sticker.sticker.path, StickerType.CHAT_STICKER, this, tag, null);
        } else if (sticker.sticker.id > 0) {
            DownloadManager.getInstance().download(FileType.CHAT_STICKER, sticker.sticker.id, position, item.message.id, new Object[]{sticker, this, tag, null});
        }
        requestLayout();
        invalidate();
    }

    /**
     * May be called off the UI thread by the loader.
     */
    @Override
    public void updateImage(BitmapDrawable drawable, boolean... notConsumeRequest) {
        bitmap = drawable.getBitmap();
        postInvalidate();
    }

    @Override
    public boolean onTap(View v, MotionEvent event, boolean afterUiUpdate) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap b = bitmap;
        if (data != null && b != null) canvas.drawBitmap(b, null, box, PhotoMsgView.bitmapPaint);
    }
}
