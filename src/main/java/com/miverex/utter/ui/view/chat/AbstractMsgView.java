/*
 * Base view for one chat message row: it draws the sender's avatar, name, date and delivery-status
 * icon and, for forwarded messages, a coloured side bar with a second avatar, name and date. It
 * then leaves the canvas translated to the message content area. Shared paints and offsets are
 * computed once in the static block. Per-message geometry is written by layoutMessage, layoutLine
 * and setLineHeight into arrays on ChatMessageItem, indexed by an orientation slot, and onMeasure
 * and onDraw read the same slot back. bind attaches an item and builds avatar drawables that
 * updateIcon later refills, and a touch listener turns short, still presses into onTap calls.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.miverex.utter.Dimens;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.ui.view.AbstractChatView;
import com.miverex.utter.ui.view.IconUpdatable;

/**
 * Subclasses supply onTap and draw the message body after the header drawn here.
 */
public abstract class AbstractMsgView<T extends ChatMessageItem> extends AbstractChatView implements IconUpdatable {
    /**
     * Fills the vertical bar beside a forwarded message.
     */
    private static final TextPaint highlightPaint;

    private static final TextPaint nameTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private static final TextPaint timeTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    /**
     * Draws the date strings, at the date text size.
     */
    private static final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

    public static final Paint bubblePaint = new Paint();

    private static final int rightContentStart;
    private static final int rightPadding;
    private static final int acceptIconTop;
    private static final int sendIconTop;
    private static final int blockSpacing;
    private static final int lineSpacing;

    private static final int textGap;
    private static final int textTopOffset;
    private static final int textEndGap;

    private static final int avatarMargin;
    private static final int nameMargin;

    private static final float nameBaseline;
    private static final float textBaseline;
    private static final float rightNameBaseline;
    private static final float rightTextBaseline;

    private static final float leftContentTop;
    private static final float rightContentTop;
    public static final int minHeight;
    public static final int minForwardHeight;

    public static final int minTextWidth;

    public static final int bubbleSpacing;

    protected static final int leftContentStart;
    private static final int bubbleWidth;

    protected RecyclerView.ViewHolder viewHolder;
    /**
     * Read by onMeasure and onDraw; assigned in bind before the avatar drawables are built.
     */
    public volatile ChatMessageItem data;

    /**
     * The sender's avatar and the forwarded sender's avatar; updateIcon chooses between them with
     * its other flag.
     */
    private IconDrawable avatarDrawable, otherAvatarDrawable;

    static {
        bubblePaint.setColor(0x0d5b95c2);
        bubblePaint.setStyle(Paint.Style.FILL);

        highlightPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(0xff6bade0);
        highlightPaint.setStyle(Paint.Style.FILL);

        nameTextPaint.setTypeface(Fonts.medium);
        nameTextPaint.setColor(0xff569ace);
        nameTextPaint.setTextSize(Dimens.chatNameTextSize);

        textPaint.setTypeface(Fonts.regular);
        textPaint.setColor(0xffb2b2b2);
        textPaint.setTextSize(Dimens.chatDateTextSize);

        timeTextPaint.setTypeface(Fonts.regular);
        timeTextPaint.setTextSize(Dimens.chatNameTextSize);
        timeTextPaint.setColor(0xff333333);

        bubbleSpacing = Dimens.chatNameMargin;
        minHeight = Dimens.chatMinHeight;
        minForwardHeight = Dimens.chatMinForwardHeight;

        minTextWidth = Dimens.chatRightPadding;

        lineSpacing = Dimens.chatLineSpacing;
        blockSpacing = Dimens.chatBlockSpacing;
        rightPadding = Dimens.chatRightPadding;
        acceptIconTop = Dimens.chatStatusTop;
        sendIconTop = Dimens.chatSendStatusTop;

        // These three reuse the status-icon and line-spacing dimensions, so changing one of those
        // Dimens values also moves the text.
        textTopOffset = Dimens.chatSendStatusTop;
        textGap = Dimens.chatLineSpacing;
        textEndGap = Dimens.chatStatusTop;

        avatarMargin = Dimens.chatAvatarMargin;
        nameMargin = Dimens.chatNameMargin;

        // descent minus ascent plus leading is a full line height, because ascent is negative;
        // adding lineSpacing places the name baseline one line below the top. The right-hand name
        // baseline is the same value.
        Paint.FontMetrics fontMetrics = nameTextPaint.getFontMetrics();
        nameBaseline = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading + lineSpacing;
        rightNameBaseline = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading + lineSpacing;

        fontMetrics = textPaint.getFontMetrics();
        textBaseline = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading + textTopOffset;
        rightTextBaseline = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading + textTopOffset;

        // Content starts below the name row. For forwarded messages it starts one more name row
        // lower, under the forwarded sender's name.
        leftContentTop = nameBaseline + blockSpacing + Dimens.chatNameMargin;
        rightContentTop = leftContentTop + blockSpacing + rightNameBaseline + Dimens.chatNameMargin;

        // leftContentStart is the x just past the avatar. rightContentStart adds the forward bar,
        // a second avatar and the name margin.
        leftContentStart = IconDrawable.marginLeft + IconScope.CHAT.getSize() + avatarMargin;
        bubbleWidth = Dimens.chatForwardBarWidth;
        rightContentStart = leftContentStart + bubbleWidth + IconDrawable.marginLeft + IconScope.CHAT.getSize() + nameMargin;
    }

    /**
     * Stores the row height for a slot. For example, with min 100, a calculated 150 stores 150 +
     * bubbleSpacing, while 90 or exactly 100 stores 100 with no spacing added.
     */
    protected static void setLineHeight(int calculateHeight, int orientedIndex, ChatMessageItem data) {
        int min;
        if (data.isForwarded) {
            min = AbstractMsgView.minForwardHeight;
        } else {
            min = AbstractMsgView.minHeight;
        }

        if (calculateHeight > min) {
            data.heights[orientedIndex] = calculateHeight + AbstractMsgView.bubbleSpacing;
        } else {
            data.heights[orientedIndex] = min;
        }
    }


    /**
     * Forwarded content sits lower and further right, below and beside the forwarded sender's
     * header.
     */
    protected static float getContentTop(ChatMessageItem data) {
        float contentTop;
        if (!data.isForwarded) {
            contentTop = leftContentTop;
        } else {
            contentTop = rightContentTop;
        }
        return contentTop;
    }


    protected static int getContentStart(ChatMessageItem data) {
        int contentStart;
        if (!data.isForwarded) {
            contentStart = leftContentStart;
        } else {
            contentStart = rightContentStart;
        }
        return contentStart;
    }

    public AbstractMsgView(Context context) {
        super(context);

        // Highlights the view shortly after a touch starts and reports a release
        // that happens before the long-press timeout without moving.
        setOnTouchListener(new View.OnTouchListener() {
            // True from ACTION_DOWN until the finger moves past the slop, the long-press runnable
            // fires, a non-listed action arrives, or the press is released.
            private boolean pressed;
            private float downX, downY;
            private Handler handler = new Handler();
            // Compared against event coordinates, so it is in pixels.
            private final float touchSlop = 10;
            // Set just under the system timeout so a press held that long is dropped before the
            // system reports a long press.
            private final long longPressTimeout = ViewConfiguration.getLongPressTimeout() - 10;

            // Delayed highlight, so brief touches such as scroll starts do not flash the row.
            private Runnable showPressRunnable = new Runnable() {
                @Override
                public void run() {
                    setBackgroundColor(0x1a000000);
                }
            };

            private Runnable longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    pressed = false;
                }
            };

            // Removes only the highlight. A pending long-press runnable is cleared on the next
            // ACTION_DOWN or a tap.
            private void cancelPress() {
                handler.removeCallbacks(showPressRunnable);
                setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // When onPressStart returns true, the subclass has handled the feedback
                        // and no highlight is scheduled.
                        if (!onPressStart(v, event))
                            handler.postDelayed(showPressRunnable, 120);

                        // A press that was cancelled or moved away may still have its runnable
                        // pending; it must not end this one.
                        handler.removeCallbacks(longPressRunnable);
                        handler.postDelayed(longPressRunnable, longPressTimeout);
                        pressed = true;
                        // Returning true on ACTION_DOWN keeps the later MOVE and UP events coming
                        // to this listener.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (pressed) {
                            // Either axis moving more than touchSlop from the down point is enough
                            // to cancel the tap.
                            if (Math.abs(downX - event.getX()) > touchSlop ||
                                    Math.abs(downY - event.getY()) > touchSlop)
                                pressed = false;
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        cancelPress();
                        if (pressed) {
                            pressed = false;
                            handler.removeCallbacks(longPressRunnable);
                            // The return value of onTap is ignored here.
                            onTap(v, event, false);
                        }
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        cancelPress();
                        return true;
                    default:
                        // Any other action, such as a second pointer, ends the press without a
                        // tap.
                        pressed = false;
                        return true;
                }
            }
        });
    }

    /**
     * Called when a press starts.
     *
     * @return true to suppress the default press highlight.
     * @see #onTap(View, MotionEvent, boolean)
     */
    public boolean onPressStart(View v, MotionEvent event) {
        return false;
    }

    /**
     * Called when a press is released before the long-press timeout without moving.
     *
     * @see #onPressStart(View, MotionEvent)
     */
    public abstract boolean onTap(View v, MotionEvent event, final boolean afterUiUpdate);

    /**
     * Copies bitmap, letters and colour into the drawable that bind created, keeping its bounds.
     * Bind must therefore have run for the matching side before this is called.
     */
    @Override
    public void updateIcon(IconDrawable icon, boolean other, boolean... mainThread) {
        if (icon != null) {
            Rect rect;
            if (!other) {
                avatarDrawable.bitmap = icon.bitmap;
                avatarDrawable.letters = icon.letters;
                avatarDrawable.color = icon.color;
                rect = avatarDrawable.getDirtyBounds();
            } else {
                otherAvatarDrawable.bitmap = icon.bitmap;
                otherAvatarDrawable.letters = icon.letters;
                otherAvatarDrawable.color = icon.color;
                rect = otherAvatarDrawable.getDirtyBounds();
            }
            // postInvalidate allows this to be called from a non-UI thread, and only the avatar's
            // area is redrawn.
            postInvalidate(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(data != null) {
            // Every per-slot array read below must have been filled for this slot by
            // layoutMessage.
            int index = getOrientatedIndex();
            if (avatarDrawable != null) {
                avatarDrawable.draw(canvas);
            }

            if(data.status != null) {
                switch (data.status) {
                    case ACCEPT_NOT_RED:
                        // The bounds were computed in layoutLine for the same width slot.
                        notReadDrawable.setBounds(data.notReadBounds[index]);
                        notReadDrawable.draw(canvas);
                        break;
                    case NOT_SEND:
                        notSentDrawable.setBounds(data.notSentBounds[index]);
                        notSentDrawable.draw(canvas);
                        break;
                }
            }

            if(data.names[index] != null)
                canvas
                        .drawText(data.names[index], 0, data.names[index].length(), leftContentStart, nameBaseline, nameTextPaint);

            if (data.date != null)
                canvas.drawText(data.date, 0, data.date.length(), data.dateX[index], textBaseline, textPaint);

            // From here on, coordinates are relative to the content area. There is no
            // save/restore, so the translation stays on the canvas after this method returns.
            canvas.translate(leftContentStart, leftContentTop);

            if (data.isForwarded) {
                // The bar spans the whole stored row height for this slot.
                canvas.drawRect(0, 0, bubbleWidth, data.heights[getOrientatedIndex()], highlightPaint);

                if (otherAvatarDrawable != null) otherAvatarDrawable.draw(canvas);

                if(data.forwardNames[index] != null)
                    canvas
                            .drawText(data.forwardNames[index], 0, data.forwardNames[index].length(), rightContentStart - leftContentStart, rightNameBaseline, nameTextPaint);

                    // Runs whether or not the forwarded name is null; only the name draw is
                    // guarded.
                    if (data.forwardDate != null)
                        canvas.drawText(data.forwardDate, 0, data.forwardDate.length(), data.forwardDateX[index], rightTextBaseline, textPaint);

                // Moves the origin to rightContentStart and rightContentTop in view coordinates.
                canvas.translate(rightContentStart - leftContentStart, rightContentTop - leftContentTop);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is heights[slot], which each subclass's layout step fills when it binds.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), data != null ? data.heights[getOrientatedIndex()] : 0);
    }

    /**
     * Lays out the slot resolved from the argument. When that slot is 0, it also lays out slot 2
     * through a second call.
     */
    public static void layoutMessage(ChatMessageItem data, int... orientatedIndex) {
        if(data != null) {
            int index = resolveOrientatedIndex(orientatedIndex);
            layoutLine(data, index, getWidthForIndex(index));

            if (index == 0) {
                layoutMessage(data, 2);
            }
        }
    }

    /**
     * Computes the status-icon bounds, the ellipsized names and the date x positions for slot i at
     * the given width.
     */
    protected static void layoutLine(ChatMessageItem data, int i, int width) {
        float textEndOffsetX;
        if(data != null) {
            switch (data.status) {
                case ACCEPT_NOT_RED:
                    // For example, with width 400, icon 20 and padding 16, the text end is 364 and
                    // the icon spans 364 to 384.
                    textEndOffsetX = (width - notReadIconSize - rightPadding);
                    data.notReadBounds[i].left = (int) textEndOffsetX;
                    data.notReadBounds[i].top = acceptIconTop;
                    data.notReadBounds[i].right = width - rightPadding;
                    data.notReadBounds[i].bottom = notReadIconSize + acceptIconTop;
                    break;
                case NOT_SEND:
                    textEndOffsetX = (width - notSentIconSize - rightPadding);
                    data.notSentBounds[i].left = (int) textEndOffsetX;
                    data.notSentBounds[i].top = sendIconTop;
                    data.notSentBounds[i].right = width - rightPadding;
                    data.notSentBounds[i].bottom = notSentIconSize + sendIconTop;
                    break;
                default:
                    // Without a status icon, space for the not-sent icon is still reserved so the
                    // name and date stay aligned.
                    textEndOffsetX = width - notSentIconSize - rightPadding;
                    break;
            }

            float textW = AbstractMsgView.textPaint.measureText(data.date);
            // Continuing the example, with a date 60 wide and textGap 4, the name must end by 300.
            float nameOffsetXEND = textEndOffsetX - textGap - textW;

            // The name gets the space between leftContentStart and that end, minus textEndGap.
            data.names[i] = TextUtils.ellipsize(data.sender.fullName, nameTextPaint, nameOffsetXEND - textEndGap - leftContentStart, TextUtils.TruncateAt.END);
            float nameTextWidth = AbstractMsgView.nameTextPaint.measureText(data.names[i], 0, data.names[i].length());
            float nameWidth = nameTextWidth + leftContentStart + textEndGap;
            // The date is placed right after the possibly shortened name, not at a fixed column.
            data.dateX[i] = nameWidth;

            if(data.isForwarded) {
                textW = AbstractMsgView.textPaint.measureText(data.forwardDate);
                // The forwarded name may run up to the forward date width from the right edge,
                // with no status icon reserved.
                nameOffsetXEND = width - rightContentStart  - textW;
                data.forwardNames[i] =
                        TextUtils.ellipsize(data.forwardSender.fullName, nameTextPaint, nameOffsetXEND, TextUtils.TruncateAt.END);
                nameTextWidth = AbstractMsgView.nameTextPaint.measureText(data.forwardNames[i], 0, data.forwardNames[i].length());
                // Stored relative to leftContentStart, to match the translated canvas in onDraw.
                nameWidth = nameTextWidth + (rightContentStart - leftContentStart) + textEndGap;
                data.forwardDateX[i] = nameWidth;
            }
        }
    }

    public void bind(T data, int position, Context context, RecyclerView.ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        // The tag carries the adapter position.
        setTag(position);
        this.data = data;

        if (data != null && data.sender != null) {
            // A local photo is loaded directly with this view as the icon target. Otherwise a
            // placeholder from the user id and initials is used.
            if (!FileUtils.needsDownload(data.sender.user.profilePhoto.small)) {
                avatarDrawable = IconLoader
                        .loadIcon(IconScope.CHAT, data.sender.user.profilePhoto.small.path, this, getItemViewTag());
            } else {
                avatarDrawable = IconLoader.createPlaceholder(IconScope.CHAT, data.sender.user.id, data.sender.initials);
                // A download is requested only for a positive file id. The payload ends with false
                // here, where bindIcons passes true.
                if (data.sender.user.profilePhoto.small.id > 0)
                    DownloadManager.getInstance().download(FileType.CHAT_ICON,
                            data.sender.user.profilePhoto.small.id,
                            position,
                            data.message.id,
                            new Object[]{data.sender.user,
                            this, getItemViewTag(), false});
            }

            // Forwarded avatars are handled only when a sender is present.
            bindIcons(data, position);
        }
    }

    /**
     * Does the same as bind for the forwarded sender, filling otherAvatarDrawable; it does nothing
     * for non-forwarded messages.
     */
    private void bindIcons(ChatMessageItem data, int position) {
        if (data.isForwarded) {
            if (!FileUtils.needsDownload(data.forwardSender.user.profilePhoto.small)) {
                otherAvatarDrawable = IconLoader
                        .loadIcon(IconScope.CHAT, data.forwardSender.user.profilePhoto.small.path, this, getItemViewTag(), true);
            } else {
                otherAvatarDrawable = IconLoader.createPlaceholder(IconScope.CHAT, data.forwardSender.user.id, data.forwardSender.initials);
                if (data.forwardSender.user.profilePhoto.small.id > 0)
                    DownloadManager.getInstance().download(FileType.CHAT_ICON,
                            data.forwardSender.user.profilePhoto.small.id,
                            position,
                            data.message.id,
                            new Object[]{data.forwardSender.user,
                            this, getItemViewTag(), true});
            }
        }
    }

}
