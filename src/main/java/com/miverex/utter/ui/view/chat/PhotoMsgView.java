/*
 * Draws a photo message inside a box sized in bind. The chosen PhotoSize's width and height are
 * fitted to the wrap width and MAX_HEIGHT, the line height becomes the content top plus the box
 * height, and the download button is placed over the box. If the file is already on disk, the
 * image is requested at the box's longer side and arrives through updateImage, which stores the
 * bitmap and redraws. Until then onDraw fills the box with placeholderPaint, and the button is
 * drawn last, above either.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;

import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.chat.PhotoItem;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.view.ImageUpdatable;
import com.miverex.utter.ui.view.MediaView;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Photo message: the size at photoIndex, fitted to the content width and MAX_HEIGHT. Until it is
 * on disk a grey box with the download button stands in its place.
 */
public class PhotoMsgView extends AbstractFileMsgView<PhotoItem> implements ImageUpdatable {
    static final int MAX_HEIGHT = Fonts.dpToPx(240);
    static final Paint placeholderPaint = new Paint();
    /**
     * Shared with StickerMsgView and VideoMsgView; FILTER_BITMAP_FLAG smooths bitmaps scaled into
     * the box.
     */
    static final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    static {
        placeholderPaint.setColor(0xffe8e8e8);
    }

    private final Rect box = new Rect();
    private volatile Bitmap bitmap;

    public PhotoMsgView(Context context) {
        super(context);
    }

    private TdApi.PhotoSize size() {
        // photoIndex picks which entry of the photos array is shown, so it must lie within that
        // array.
        return ((TdApi.MessagePhoto) data.message.message).photo.photos[((PhotoItem) data).photoIndex];
    }

    @Override
    protected TdApi.File getFile() {
        return size().photo;
    }

    @Override
    protected FileType getFileType() {
        return FileType.PHOTO;
    }

    @Override
    public void bind(PhotoItem item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        int slot = getOrientatedIndex();
        int width = getWidthForIndex(slot);
        layoutLine(item, slot, width);
        TdApi.PhotoSize size = size();
        fit(size.width, size.height, width - getContentStart(item) - minTextWidth, MAX_HEIGHT, box);
        setLineHeight((int) getContentTop(item) + box.height(), slot, item);
        // Cleared on every bind so that a recycled view never shows the previous message's photo
        // while the new one loads.
        bitmap = null;
        bindFile(DeterminateProgressDrawable.ColorRange.BLACK, null);
        placeButton(box);
        if (FileUtils.isDownloaded(size.photo))
            MediaView.loadImage(size.photo.path, Math.max(box.width(), box.height()), this, getItemViewTag());
        requestLayout();
        invalidate();
    }

    @Override
    public void updateImage(BitmapDrawable drawable, boolean... notConsumeRequest) {
        bitmap = drawable.getBitmap();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        // Read once into a local, since the volatile field may change between the null check and
        // the draw.
        Bitmap b = bitmap;
        if (b != null) canvas.drawBitmap(b, null, box, bitmapPaint);
        else canvas.drawRect(box, placeholderPaint);
        drawButton(canvas);
    }
}
