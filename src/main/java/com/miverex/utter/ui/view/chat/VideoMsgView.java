/*
 * Draws a video message the way a photo is drawn. bind fits the video's width and height to the
 * wrap width and PhotoMsgView.MAX_HEIGHT, sets the line height from that box, and formats the
 * duration. It requests the thumbnail at the box's longer side when the video has one on disk.
 * updateImage stores the thumbnail and redraws, and onDraw paints it or the shared placeholder,
 * then the duration text and the button on top. The video file itself goes to the file base
 * through getFile and bindFile.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;

import com.miverex.utter.Dimens;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.model.chat.VideoItem;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.view.ImageUpdatable;
import com.miverex.utter.ui.view.MediaView;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Video message: its thumbnail (when on disk) fitted like a photo, the download button over it
 * (the play button once the video is loaded) and the duration in the corner.
 */
public class VideoMsgView extends AbstractFileMsgView<VideoItem> implements ImageUpdatable {
    private static final TextPaint durationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    static {
        durationPaint.setTypeface(Fonts.regular);
        durationPaint.setTextSize(Dimens.chatDateTextSize);
        durationPaint.setColor(0xffffffff);
        // The shadow keeps the white duration readable over light thumbnails.
        durationPaint.setShadowLayer(2, 0, 1, 0x99000000);
    }

    private final Rect box = new Rect();
    /**
     * Volatile and read into a local in onDraw, so each draw uses one consistent value.
     */
    private volatile Bitmap thumb;
    private String duration;

    public VideoMsgView(Context context) {
        super(context);
    }

    private TdApi.Video video() {
        return ((TdApi.MessageVideo) data.message.message).video;
    }

    @Override
    protected TdApi.File getFile() {
        return video().video;
    }

    @Override
    protected FileType getFileType() {
        return FileType.VIDEO;
    }

    @Override
    public void bind(VideoItem item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        int slot = getOrientatedIndex();
        int width = getWidthForIndex(slot);
        layoutLine(item, slot, width);
        TdApi.Video video = video();
        fit(video.width, video.height, width - getContentStart(item) - minTextWidth, PhotoMsgView.MAX_HEIGHT, box);
        setLineHeight((int) getContentTop(item) + box.height(), slot, item);
        duration = ChatUtils.formatDuration(video.duration);
        // Cleared before any load so that a recycled view never shows the previous video's frame.
        // It stays null when the thumb is absent or not downloaded.
        thumb = null;
        if (video.thumb != null && FileUtils.isDownloaded(video.thumb.photo))
            MediaView.loadImage(video.thumb.photo.path, Math.max(box.width(), box.height()), this, getItemViewTag());
        bindFile(DeterminateProgressDrawable.ColorRange.BLACK, MediaType.VIDEO);
        placeButton(box);
        requestLayout();
        invalidate();
    }

    @Override
    public void updateImage(BitmapDrawable drawable, boolean... notConsumeRequest) {
        thumb = drawable.getBitmap();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        Bitmap b = thumb;
        if (b != null) canvas.drawBitmap(b, null, box, PhotoMsgView.bitmapPaint);
        else canvas.drawRect(box, PhotoMsgView.placeholderPaint);
        // The baseline sits itemPadding above the box's bottom, and x is itemPadding from the
        // canvas origin, not from box.left.
        canvas.drawText(duration, Dimens.itemPadding, box.bottom - Dimens.itemPadding, durationPaint);
        drawButton(canvas);
    }
}
