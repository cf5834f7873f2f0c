/*
 * Base for chat rows whose content is a file with a round progress button, held in one
 * DeterminateProgressDrawable positioned relative to the content origin. Subclasses supply the
 * file and its FileType. The base provides layoutButtonRow, fit and placeButton for layout,
 * bindFile for binding, and drawButtonRow or drawButton for drawing. A tap inside the button's
 * bounds moves the load status between NO_LOAD, PROCEED_LOAD and PAUSE, asking DownloadManager to
 * start, pause or resume.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.Dimens;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileLoadState;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable.LoadStatus;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A message carrying one file (photo, video, document, audio) with a round download button: a
 * press on the button starts, pauses or resumes the download, as VoiceMsgView does for voice.
 * DownloadManager gets {file, view, tag}; it rebinds the row on progress and when done.
 */
public abstract class AbstractFileMsgView<T extends ChatMessageItem> extends AbstractMsgView<T> {
    protected final DeterminateProgressDrawable progressDrawable = new DeterminateProgressDrawable() {
        @Override
        public void invalidateProgress() {
            // Posts the redraw, so progress reported on another thread still reaches the screen.
            postInvalidate();
        }
    };

    private static final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final float titleBaseline, subtitleBaseline;

    static {
        titlePaint.setTypeface(Fonts.regular);
        titlePaint.setTextSize(Dimens.messageTextSize);
        titlePaint.setColor(0xff222222);
        subtitlePaint.setTypeface(Fonts.regular);
        subtitlePaint.setTextSize(Dimens.chatDateTextSize);
        subtitlePaint.setColor(0xff8a8a8a);
        // The two lines share the button's height, one above its middle and one below.
        titleBaseline = DeterminateProgressDrawable.SIZE / 2 - Dimens.chatLineSpacing;
        // Subtracting the negative ascent puts the subtitle's top below the middle; with a 48 px
        // button, spacing 4 and ascent -12, the baselines land at 20 and 40.
        subtitleBaseline = DeterminateProgressDrawable.SIZE / 2 + Dimens.chatLineSpacing - subtitlePaint.ascent();
    }

    private CharSequence title, subtitle;

    public AbstractFileMsgView(Context context) {
        super(context);
    }

    /**
     * Sets box to w x h scaled to fit maxWidth x maxHeight, at the content origin; an unknown size
     * gives a square.
     */
    static void fit(int w, int h, int maxWidth, int maxHeight, Rect box) {
        // A missing size becomes 1x1, so the box is a square of the smaller maximum.
        if (w <= 0 || h <= 0) w = h = 1;
        float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
        // 1200x800 into 300x300 scales by min(0.25, 0.375) and gives 300x200.
        box.set(0, 0, (int) (w * scale), (int) (h * scale));
    }

    /**
     * Lays out the header, then a row of the button at the left with a title and a subtitle
     * right of it.
     */
    protected void layoutButtonRow(T item, String title, String subtitle) {
        int slot = getOrientatedIndex();
        int width = getWidthForIndex(slot);
        layoutLine(item, slot, width);
        // The text gets what is left after the content start, minTextWidth, the button and the gap
        // after it.
        float textWidth = width - getContentStart(item) - minTextWidth - DeterminateProgressDrawable.SIZE - Dimens.itemPadding;
        this.title = TextUtils.ellipsize(title == null ? "" : title, titlePaint, textWidth, TextUtils.TruncateAt.END);
        this.subtitle = TextUtils.ellipsize(subtitle == null ? "" : subtitle, subtitlePaint, textWidth, TextUtils.TruncateAt.END);
        // The line's height ends where the button does.
        setLineHeight((int) getContentTop(item) + DeterminateProgressDrawable.SIZE, slot, item);
        // Puts the button at the content origin, matching drawButtonRow, which starts its text one
        // button width plus padding to the right.
        progressDrawable.setPosition(0, 0);
    }

    protected void drawButtonRow(Canvas canvas) {
        float x = DeterminateProgressDrawable.SIZE + Dimens.itemPadding;
        canvas.drawText(title, 0, title.length(), x, titleBaseline, titlePaint);
        canvas.drawText(subtitle, 0, subtitle.length(), x, subtitleBaseline, subtitlePaint);
        drawButton(canvas);
    }

    /** Centres the button in box. */
    protected void placeButton(Rect box) {
        // A box centred at (150, 100) with a 48 px button places the button at (126, 76).
        progressDrawable.setPosition(box.centerX() - DeterminateProgressDrawable.SIZE / 2, box.centerY() - DeterminateProgressDrawable.SIZE / 2);
    }

    /** Draws the button at its position; the drawable restores the canvas itself. */
    protected void drawButton(Canvas canvas) {
        progressDrawable.draw(canvas);
    }

    public DeterminateProgressDrawable getProgressDrawable() {
        return progressDrawable;
    }

    /** The file this row downloads. */
    protected abstract TdApi.File getFile();

    protected abstract FileType getFileType();

    /**
     * Sets the button from the file's state: a loaded file gets the play button (audio, video) or
     * LOADED (which draws only in BLUE, as the file icon); otherwise a running download is rebound.
     */
    protected void bindFile(DeterminateProgressDrawable.ColorRange colorRange, MediaType mediaType) {
        TdApi.File file = getFile();
        if (FileUtils.isDownloaded(file)) {
            // Audio and video get status null plus PLAY, so onTap returns false for them; only a
            // null mediaType gets LOADED.
            progressDrawable.setAll(mediaType == null ? LoadStatus.LOADED : null, DeterminateProgressDrawable.PlayStatus.PLAY, colorRange, mediaType, true, false);
            progressDrawable.setVisibility(true);
            return;
        }
        LoadStatus status = LoadStatus.NO_LOAD;
        // -1 means no progress is known, so setProgress is skipped below.
        int percent = -1;
        DownloadManager dm = DownloadManager.getInstance();
        if (dm.hasDownload(file.id, data.message.id)) {
            // Hands DownloadManager this view with its current tag; the returned state supplies
            // paused and percent, and a null state leaves NO_LOAD.
            FileLoadState state = dm.bindDownload(getFileType(), file.id, data.message.id, new Object[]{file, this, getItemViewTag()});
            if (state != null) {
                status = state.paused ? LoadStatus.PAUSE : LoadStatus.PROCEED_LOAD;
                percent = state.progress;
            }
        }
        progressDrawable.setAll(status, null, colorRange, mediaType, true, false);
        progressDrawable.setVisibility(true);
        if (percent != -1) progressDrawable.setProgress(percent);
    }

    @Override
    public boolean onPressStart(View v, MotionEvent event) {
        Rect b = progressDrawable.getBounds();
        // Shifts the touch into content coordinates, the space the button's bounds are in.
        float x = event.getX() - getContentStart(data), y = event.getY() - getContentTop(data);
        return b.contains((int) x, (int) y);
    }

    @Override
    public boolean onTap(View v, MotionEvent event, boolean afterUiUpdate) {
        if (data == null || !onPressStart(v, event) || progressDrawable.getLoadStatus() == null) return false;
        TdApi.File file = getFile();
        DownloadManager dm = DownloadManager.getInstance();
        switch (progressDrawable.getLoadStatus()) {
            case NO_LOAD:
                // Passes position -1 with the message id, and {file, this, tag}, as bindFile does.
                dm.download(getFileType(), file.id, -1, data.message.id, new Object[]{file, this, getItemViewTag()});
                progressDrawable.setLoadStatusAndRefresh(LoadStatus.PROCEED_LOAD);
                break;
            case PAUSE:
                dm.resumeDownload(file.id, data.message.id, true);
                progressDrawable.setLoadStatusAndRefresh(LoadStatus.PROCEED_LOAD);
                break;
            case PROCEED_LOAD:
                dm.pauseDownload(file.id, data.message.id, true);
                progressDrawable.setLoadStatusAndRefresh(LoadStatus.PAUSE);
                // Returns before registering the position, which only started or resumed downloads
                // do.
                return true;
            default:
                // LOADED and any other status are not handled here.
                return false;
        }
        // Records the row's current adapter position under the message content and the file id.
        ActiveChatHolder.getInstance().registerFilePosition(data.message.message, file.id, viewHolder.getLayoutPosition());
        return true;
    }
}
