/*
 * Draws one chat row for a voice message: a round progress control for download and playback, a
 * horizontal progress bar with an optional thumb, and the duration text. The static updateVoice
 * and layout methods store x positions and heights on the VoiceItem, one slot per orientation
 * index. bind, onDraw and onMeasure read those slots back through getOrientatedIndex. bind sets
 * the control's load or play state from the file, DownloadManager and VoiceController, and onTap
 * turns taps into download or playback actions; setProgress, setText and setThumbVisible let
 * callers push playback position into the view.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileLoadState;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.MediaType;
import com.miverex.utter.model.chat.VoiceItem;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.VoiceController;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;

import org.drinkless.td.libcore.telegram.TdApi.MessageContent;
import org.drinkless.td.libcore.telegram.TdApi.MessageVoice;

public class VoiceMsgView extends AbstractMsgView<VoiceItem>
{
    /**
     * Paints, sizes and the thumb drawable are static, so every voice row shares them and they are
     * set up once in the static block.
     */
    private static final TextPaint durationPaint;
    private static final Paint playedPaint, remainingPaint;
    private static final int padding, barTop, barHeight, thumbSize, rightMargin, textMargin;
    private static final GradientDrawable thumbDrawable;
    private static final float durationBaseline;
    private static final float barStartX, barY;
    private static final int thumbTop;

    static
    {
        playedPaint = new Paint();
        remainingPaint = new Paint();
        durationPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        padding = Dimens.itemPadding;
        barTop = Dimens.voiceBarTop;
        barHeight = Dimens.voiceBarHeight;
        thumbSize = Dimens.voiceThumbSize;
        rightMargin = Dimens.itemPadding;
        textMargin = Dimens.itemPadding;
        thumbDrawable = (GradientDrawable) FileUtils.getDrawable(R.drawable.audio_progress_thumb);

        playedPaint.setColor(0xff68ade1);
        remainingPaint.setColor(0xffdcebf5);

        durationPaint.setTypeface(Fonts.regular);
        durationPaint.setTextSize(Dimens.voiceTextSize);
        durationPaint.setColor(0xff68ade1);
        Paint.FontMetrics fontMetrics = durationPaint.getFontMetrics();
        // Baseline of the duration text, measured from the view's top: one full text line (leading
        // plus descent minus the negative ascent), then textMargin lower.
        durationBaseline = fontMetrics.leading + (fontMetrics.descent - fontMetrics.ascent) + textMargin;

        // The bar starts right after the progress control, whose width is SIZE, plus the item
        // padding.
        barStartX = padding + DeterminateProgressDrawable.SIZE;
        barY = barTop;
        // Centres the thumb vertically on the bar: with thumbSize 12 and barHeight 4, thumbTop is
        // barY minus 4, so the thumb overhangs the bar by 4 pixels above and below.
        thumbTop = (int)(barY - ((thumbSize - barHeight) >> 1));
    }

    private volatile int minValue = 0;
    private volatile int maxValue = 100;
    /**
     * onDraw treats progress divided by maxValue as the played fraction of the bar.
     */
    private volatile int progress = 0;
    private volatile boolean thumbVisible;
    /**
     * Reused buffer: setText clears and refills it instead of holding a new string.
     */
    private StringBuffer text = new StringBuffer(20);

    /**
     * Redraws the whole row whenever the control reports a progress change.
     */
    private DeterminateProgressDrawable progressDrawable = new DeterminateProgressDrawable()
    {
        @Override
        public void invalidateProgress()
        {
            VoiceMsgView.this.invalidate();
        }
    };

    public VoiceMsgView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onPressStart(View view, MotionEvent event)
    {
        // The control's bounds are relative to the content origin, so they are shifted by the
        // content start and top before being compared with the touch point.
        Rect prBounds = progressDrawable.getBounds();

        return event.getX() >= prBounds.left + getContentStart(data) && event.getX() <= prBounds.right + getContentStart(data) &&
                event.getY() >= prBounds.top + getContentTop(data) && event.getY() <= prBounds.bottom + getContentTop(data);
    }

    /**
     * Toggles the download or the playback of the voice message when the progress drawable is pressed.
     */
    @Override
    public boolean onTap(View button, MotionEvent event, boolean skipCheck)
    {
        // skipCheck bypasses the hit test; such calls also skip registering the adapter position
        // below.
        if (!skipCheck && !onPressStart(button, event)) return false;

        MessageVoice messageVoice = (MessageVoice) ((VoiceItem) data).message.message;
        // The load state cycles: NO_LOAD starts a download, PAUSE resumes it, PROCEED_LOAD pauses
        // it. Each step runs only while FileUtils.isLoadable holds, and the control switches state
        // at once.
        if (progressDrawable.getLoadStatus() != null)
        {
            switch (progressDrawable.getLoadStatus())
            {
                case NO_LOAD:
                    if (FileUtils.isLoadable(messageVoice.voice.voice))
                    {
                        DownloadManager.getInstance().download(FileType.VOICE, messageVoice.voice.voice.id, -1, ((VoiceItem) data).message.id, new Object[]{this, messageVoice.voice, this.getItemViewTag()});
                        progressDrawable.setLoadStatusAndRefresh(DeterminateProgressDrawable.LoadStatus.PROCEED_LOAD);
                        if (!skipCheck)
                        {
                            // Records the row's adapter position for this file id, and only for
                            // real taps.
                            ActiveChatHolder.getInstance().registerFilePosition(messageVoice, messageVoice.voice.voice.id, viewHolder.getLayoutPosition());
                        }
                    }
                    break;
                case PAUSE:
                    if (FileUtils.isLoadable(messageVoice.voice.voice))
                    {
                        DownloadManager.getInstance().resumeDownload(messageVoice.voice.voice.id, ((VoiceItem) data).message.id, !skipCheck);
                        progressDrawable.setLoadStatusAndRefresh(DeterminateProgressDrawable.LoadStatus.PROCEED_LOAD);
                        if (!skipCheck)
                        {
                            ActiveChatHolder.getInstance().registerFilePosition(messageVoice, messageVoice.voice.voice.id, viewHolder.getLayoutPosition());
                        }
                    }
                    break;
                case PROCEED_LOAD:
                    if (FileUtils.isLoadable(messageVoice.voice.voice))
                    {
                        DownloadManager.getInstance().pauseDownload(messageVoice.voice.voice.id, ((VoiceItem) data).message.id, !skipCheck);
                        progressDrawable.setLoadStatusAndRefresh(DeterminateProgressDrawable.LoadStatus.PAUSE);
                        if (!skipCheck)
                        {
                            ActiveChatHolder.getInstance().registerFilePosition(messageVoice, messageVoice.voice.voice.id, viewHolder.getLayoutPosition());
                        }
                    }
                    break;
            }
        }
        // A PLAY state means the control shows a play button, so tapping starts playback if the
        // file is on disk; a PAUSE state pauses the controller.
        if (progressDrawable.getPlayStatus() != null)
        {
            switch (progressDrawable.getPlayStatus())
            {
                case PLAY:
                    if (FileUtils.isLoaded(messageVoice.voice.voice))
                    {
                        VoiceController.getInstance().play(messageVoice.voice.voice.path, this, messageVoice.voice.duration);
                    }
                    break;
                case PAUSE:
                    VoiceController.getInstance().pause();
                    break;
            }
        }
        return true;
    }

    public void setThumbVisible(boolean visible)
    {
        this.thumbVisible = visible;
    }

    /**
     * The optional flag controls redrawing: setProgress(5) only stores the value, while
     * setProgress(5, true) also invalidates.
     */
    public void setProgress(int newProgress, boolean... postInvalidate)
    {
        progress = newProgress;
        if (postInvalidate.length > 0 && postInvalidate[0])
        {
            this.invalidate();
        }
    }

    public void setText(String newText, boolean... postInvalidate)
    {
        text.setLength(0);
        text.append(newText);
        if (postInvalidate.length > 0 && postInvalidate[0])
        {
            this.invalidate();
        }
    }

    public void setMax(int max)
    {
        maxValue = max;
    }

    @Override
    public void bind(VoiceItem messageItem, int itemWidth, Context context, RecyclerView.ViewHolder holder)
    {
        // Recomputes the duration text and layout on the item before the base class binds it.
        updateVoice(messageItem, messageItem.message.message);
        super.bind(messageItem, itemWidth, context, holder);

        MessageVoice mv = (MessageVoice) messageItem.message.message;

        DeterminateProgressDrawable.LoadStatus loadStatus = null;
        DeterminateProgressDrawable.PlayStatus playStatus = null;
        // -1 means there is no download progress to animate.
        int percent = -1;
        this.setText(messageItem.durationText);
        VoiceController vc = VoiceController.getInstance();
        if (FileUtils.isLoaded(mv.voice.voice))
        {
            thumbVisible = true;
            // Reattaches only when the controller is playing this exact path and message id, so
            // the control shows pause; any other case detaches the view so playback of another
            // message stops updating this reused row.
            if (vc.isPlaying() && vc.getCurrentPath().equals(mv.voice.voice.path) && vc.getCurrentMessageId() == messageItem.message.id)
            {
                vc.attachView(mv.voice.voice.path, this, mv.voice.duration);
                playStatus = DeterminateProgressDrawable.PlayStatus.PAUSE;
            }
            else
            {
                vc.detachView(this);
                this.progress = 0;
                playStatus = DeterminateProgressDrawable.PlayStatus.PLAY;
            }
        }
        else
        {
            // A file not yet loaded shows an empty bar with no thumb.
            this.progress = 0;
            thumbVisible = false;
            DownloadManager dm = DownloadManager.getInstance();

            // For a known download, bindDownload links it to this view again; a null state falls
            // back to NO_LOAD.
            if (dm.hasDownload(mv.voice.voice.id, messageItem.message.id))
            {
                FileLoadState fls = dm.bindDownload(FileType.VOICE, mv.voice.voice.id, messageItem.message.id, new Object[]{this, mv.voice, this.getItemViewTag()});
                if (fls != null)
                {
                    loadStatus = fls.paused ? DeterminateProgressDrawable.LoadStatus.PAUSE : DeterminateProgressDrawable.LoadStatus.PROCEED_LOAD;
                    percent = fls.progress;
                }
                else
                {
                    loadStatus = DeterminateProgressDrawable.LoadStatus.NO_LOAD;
                }
            }
            else
            {
                loadStatus = DeterminateProgressDrawable.LoadStatus.NO_LOAD;
            }
            vc.detachView(this);
        }
        // Exactly one of the two statuses is non-null here: loaded files get a play status, all
        // others a load status.
        progressDrawable.setAll(loadStatus, playStatus, DeterminateProgressDrawable.ColorRange.BLUE, MediaType.AUDIO, true, false);
        progressDrawable.setPosition(0, 0);
        progressDrawable.setVisibility(true);

        // Only a bound download with a known state animates progress here.
        if (percent != -1)
        {
            progressDrawable.animateProgress(percent);
        }

        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Picks the layout slot for the current orientation, the same slot onMeasure uses for
        // height.
        final int idx = getOrientatedIndex();
        progressDrawable.draw(canvas);

        //рисуем бар
        float split = barStartX + (((((VoiceItem) data).xPositions[idx] - rightMargin - barStartX) / maxValue) * progress);
        canvas.drawRect(barStartX, barY, split, barY + barHeight, playedPaint);
        canvas.drawRect(split, barY, ((VoiceItem) data).xPositions[idx] - rightMargin, barY + barHeight, remainingPaint);
        // Centres the thumb horizontally on the split point.
        int thumbX = (int) (split - (thumbSize >> 1));
        if (thumbVisible)
        {
            thumbDrawable.setBounds(thumbX, thumbTop, thumbX + thumbSize, thumbTop + thumbSize);
            thumbDrawable.draw(canvas);
        }

        //рисуем текст
        canvas.drawText(text.toString(), ((VoiceItem) data).xPositions[idx], durationBaseline, durationPaint);
    }

    public DeterminateProgressDrawable getProgressDrawable()
    {
        return progressDrawable;
    }

    /**
     * Refreshes the formatted duration from the message content, then re-lays out every
     * orientation slot of the item.
     */
    public static void updateVoice(VoiceItem messageItem, MessageContent messageContent)
    {
        MessageVoice mv = (MessageVoice) messageContent;
        messageItem.durationText = ChatUtils.formatDuration(mv.voice.duration);
        layout(messageItem);
    }

    public static void layout(VoiceItem messageItem, int... orientatedIndex)
    {
        if (messageItem != null)
        {
            // All values below are stored in the slot for this index, so each orientation keeps
            // its own layout.
            int index = resolveOrientatedIndex(orientatedIndex);
            int width = getWidthForIndex(index);

            layoutLine(messageItem, index, width);

            // The duration text's x position: the available width minus minTextWidth, the measured
            // text width and the content start.
            messageItem.xPositions[index] = width - minTextWidth - durationPaint.measureText(messageItem.durationText) - getContentStart(messageItem);
            // The row is tall enough for the progress control plus the content top offset.
            setLineHeight((int)(DeterminateProgressDrawable.SIZE + getContentTop(messageItem)), index, messageItem);

            // Laying out slot 0 also fills slot 2; the inner call stops there because its index is
            // not 0.
            if (index == 0)
            {
                layout(messageItem, 2);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = getDefaultSize(this.getSuggestedMinimumWidth(), widthMeasureSpec);
        // Width follows the measure spec, and height comes from the height stored by layout for
        // the current orientation.
        setMeasuredDimension(width, ((VoiceItem) data).heights[getOrientatedIndex()]);
    }
}
