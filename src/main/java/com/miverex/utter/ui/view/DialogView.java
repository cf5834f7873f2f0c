/*
 * Draws one row of the chat list: avatar, title with optional pin and mute icons, date, send-state
 * icon, unread badge or error icon, a separator and a message preview. The static layoutItem
 * computes all geometry ahead of time into the entry's ChatItemLayout. Most values sit in
 * per-index arrays for slots 0 and 2, and a few fields are shared by both. onDraw only reads those
 * values for the slot given by getOrientatedIndex. bindItem attaches an entry and picks or
 * requests its avatar, and updateIcon later copies a loaded bitmap into that avatar and redraws
 * its area; paints and baselines are static and shared by all rows.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.Dimens;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.graphics.TextLayouts;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.ChatItemLayout;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.StringUtils;
import com.miverex.utter.ui.drawable.IconDrawable;

import org.drinkless.td.libcore.telegram.TdApi;

public class DialogView extends AbstractChatView implements IconUpdatable {
    private static final String TAG = DialogView.class.getSimpleName();

    /**
     * Global switch read at the start of every onDraw; while it is false, every row skips drawing
     * entirely. It is volatile so a change made on another thread is seen by the drawing thread.
     */
    public static volatile boolean drawEnabled = true;

    final static Paint separatorPaint;
    final static TextPaint timePaint;
    final static TextPaint unreadPaint;
    final static TextPaint messagePaint;
    final static TextPaint titlePaint;

    private final static int timeTopPadding = Dimens.chatPadding;
    private final static int dateRightMargin = Dimens.chatPadding;

    private final static int statusIconTop = Dimens.statusIconTop;
    private final static int errorIconTop = Dimens.notSentIconTop;
    private final static int statusIconMargin = Dimens.statusIconMargin;
    private final static int rightPadding = Dimens.chatPadding;

    private final static int unreadTopOffset = Dimens.chatSmallSpacing;
    private final static int badgeHeight = Dimens.badgeSize;
    /**
     * The horizontal padding equals the badge height, so a one-digit badge is as wide as it is
     * tall; each further digit adds unreadCharWidth (see layoutItem).
     */
    private final static int badgePaddingX = Dimens.badgeSize;
    private final static int unreadCharWidth = Dimens.badgeCharWidth;

    private final static int pinnedIconTop = Dimens.pinnedIconSize;
    private final static int pinnedIconLeftMargin = Dimens.chatSmallSpacing;
    private final static int pinnedIconWidth = Dimens.pinnedIconSize;
    private final static int pinnedIconHeight = Dimens.chatSmallSpacing;

    private final static int muteIconHeight = Dimens.unreadTextSize;
    private final static int muteIconWidth = Dimens.unreadTextSize;
    private final static int muteIconTop = Dimens.muteIconTop;
    private final static int muteIconMargin = Dimens.dividerSize;

    private final static int subtitleSpacing = Dimens.titleTopPadding;
    private final static int titleSpacing = Dimens.chatSmallSpacing;

    public final static int itemHeight = Dimens.chatItemHeight;

    /*
        Text line heights
         */
    final static float timeBaseline;
    public static final float messageLineHeight;

    /**
     * Single Line Drawable Properties
     */
    final static float unreadBaseline;
    final static float titleBaseline;
    final static float messageBaseline;

    static {
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(0xfff8f8f8);

        timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setTypeface(Fonts.regular);
        timePaint.setColor(0xff999999);
        timePaint.setTextSize(Dimens.dateTextSize);

        unreadPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        unreadPaint.setTextSize(Dimens.unreadTextSize);
        unreadPaint.setColor(0xffffffff);
        unreadPaint.setTypeface(Fonts.regular);

        titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(Fonts.medium);
        titlePaint.setTextSize(Dimens.titleTextSize);
        titlePaint.setColor(0xff222222);

        messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        messagePaint.setTypeface(Fonts.regular);
        messagePaint.setColor(0xff8a8a8a);
        messagePaint.setTextSize(Dimens.messageTextSize);
    }

    static {
        Paint.FontMetrics timeFm = timePaint.getFontMetrics();
        // Baseline for the date: one full line of the time font below the top padding. The badge
        // and the error icon are placed just under this line.
        timeBaseline = timeFm.descent - timeFm.ascent + timeFm.leading + timeTopPadding;
        Paint.FontMetrics unreadFm = unreadPaint.getFontMetrics();
        // The shift binds after the subtraction, so this is (badgeHeight - (ascent + descent)) /
        // 2, the baseline that centres the digits in the badge; e.g. height 40, ascent -28 and
        // descent 8 give (40 + 20) / 2 = 30.
        int unreadTextY = badgeHeight - (int) (unreadFm.ascent + unreadFm.descent) >> 1;
        // layoutItem puts the badge top at timeBaseline + unreadTopOffset, so adding unreadTextY
        // lands the text baseline inside the badge; the two places must change together.
        unreadBaseline = timeBaseline + unreadTopOffset + unreadTextY;
        Paint.FontMetrics titleFm = titlePaint.getFontMetrics();
        titleBaseline = titleFm.descent - titleFm.ascent + titleFm.leading + subtitleSpacing;
        Paint.FontMetrics messageFm = messagePaint.getFontMetrics();
        messageLineHeight = messageFm.descent - messageFm.ascent + messageFm.leading;
        // The message starts titleSpacing below the title baseline, and layoutItem adjusts each
        // layout from here.
        messageBaseline = titleBaseline + titleSpacing;
    }

    /**
     * Read by onDraw; its layout must already be filled by layoutItem.
     */
    private volatile ChatEntry item;
    private IconDrawable avatarDrawable;

    public DialogView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(!drawEnabled) return;

        // Selects which slot of the per-index layout arrays to read. titleX, contentX,
        // pinnedBounds and separatorY are single values shared by every slot.
        final int index = getOrientatedIndex();

        if (avatarDrawable != null) {
            avatarDrawable.draw(canvas);
        }
        if (item != null) {
            final ChatItemLayout l = item.layout;
            //date
            if (StringUtils.isNotEmpty(item.date))
                canvas.drawText(item.date, 0, item.date.length(), l.dateX[index], timeBaseline, timePaint);
            // status
            switch (item.sendState) {
                case ACCEPT_NOT_RED:
                    acceptIcon.setBounds(item.layout.acceptedBounds[index]);
                    acceptIcon.draw(canvas);
                    break;
                case NOT_SEND:
                    sendIcon.setBounds(item.layout.notSentBounds[index]);
                    sendIcon.draw(canvas);
                    break;
            }

            // unread
            switch (item.messageState) {
                case NEW_MSG: {
                    // Both the text and this slot's bounds must exist; unreadText is null when the
                    // chat has no unread messages.
                    if (l.unreadText != null && item.layout.badgeBounds[index] != null) {
                        newMessageIcon.setBounds(item.layout.badgeBounds[index]);
                        newMessageIcon.draw(canvas);
                        canvas.drawText(l.unreadText, l.unreadTextX[index], unreadBaseline, unreadPaint);
                    }
                    break;
                }
                case ERROR:
                    errorIcon.setBounds(item.layout.errorBounds[index]);
                    errorIcon.draw(canvas);
                    break;
            }
            if (item.pinned) {
                pinnedIcon.setBounds(item.layout.pinnedBounds);
                pinnedIcon.draw(canvas);
            }

            // The title was already ellipsized to fit in layoutItem, so it is drawn as is.
            canvas.drawText(l.titles[index], 0, l.titles[index].length(), l.titleX, titleBaseline, titlePaint);
            if (l.muted) {
                muteIcon.setBounds(item.layout.muteBounds[index]);
                muteIcon.draw(canvas);
            }

            // From here on drawing is relative to contentX, so the separator and the message start
            // at the content column; this translate must stay after everything drawn in view
            // coordinates above.
            canvas.translate(l.contentX, 0);
            // A dividerSize-tall strip ending at separatorY; its right edge uses getItemRight in
            // the translated space.
            canvas.drawRect(0, l.separatorY - Dimens.dividerSize, getItemRight(index), l.separatorY, separatorPaint);

            // The second translate moves down to the precomputed top of the message layout.
            canvas.translate(0, l.messageOffsets[index]);
            l.messageLayouts[index].draw(canvas);
        }
    }

    /**
     * Static so rows can be laid out before any view binds them, and writes into item.layout for
     * the resolved index. For index 0 it also writes the fields shared by every index, then
     * recurses with index 2, so the second slot is computed with those shared values already set.
     * A direct call with another index relies on an earlier index-0 pass.
     */
    public static void layoutItem(ChatEntry item, int... orientatedIndex) {
        if (item == null) return;

        final int index = resolveOrientatedIndex(orientatedIndex);

        final int right = getItemRight(index);
        final ChatItemLayout l = item.layout;
        // The unread text is shared by both slots: 0 unread gives null and hides the badge, and 15
        // gives "15".
        if (index == 0)
            l.unreadText = item.chat.unreadCount > 0 ? String.valueOf(item.chat.unreadCount) : null;
        // The date is right-aligned: its left edge is the item's right minus the text width and
        // the margin.
        l.dateX[index] = right - timePaint.measureText(item.date) - dateRightMargin;
        float leftStatusIcon;
        switch (item.sendState) {
            case ACCEPT_NOT_RED:
                // The status icon sits left of the date, separated from it by statusIconMargin.
                leftStatusIcon = l.dateX[index] - acceptIconSize - statusIconMargin;
                l.acceptedBounds[index].left = (int) leftStatusIcon;
                l.acceptedBounds[index].top = statusIconTop;
                l.acceptedBounds[index].right = (int) l.dateX[index] - statusIconMargin;
                l.acceptedBounds[index].bottom = statusIconTop + acceptIconSize;
                break;
            case NOT_SEND:
                leftStatusIcon = l.dateX[index] - sendIconSize - statusIconMargin;
                l.notSentBounds[index].left = (int) leftStatusIcon;
                l.notSentBounds[index].top = errorIconTop;
                l.notSentBounds[index].right = (int) l.dateX[index] - statusIconMargin;
                l.notSentBounds[index].bottom = errorIconTop + sendIconSize;
                break;
            default:
                // No icon is drawn here, but the same send-icon space is reserved, so the title
                // width does not depend on the send state.
                leftStatusIcon = l.dateX[index] - sendIconSize - statusIconMargin;
                break;
        }

        // left moves leftwards from the right padding as the badge or error icon claims space, and
        // the message preview ends just before it.
        int left = right - rightPadding;
        switch (item.messageState) {
            case NEW_MSG: {
                if (l.unreadText != null) {
                    // Width grows by one character width for every digit after the first: "7"
                    // gives badgePaddingX, and "123" gives badgePaddingX + 2 * unreadCharWidth.
                    final int unreadLength = unreadCharWidth * (l.unreadText.length() - 1);
                    final int badgeWidth = badgePaddingX + unreadLength;
                    final int badgeLeft = left - badgeWidth;
                    final int top = (int) (timeBaseline + unreadTopOffset);
                    // Holds the bottom edge: top plus the static badge height, which this local
                    // shadows.
                    final int badgeHeight = top + DialogView.badgeHeight;
                    l.badgeBounds[index].left = badgeLeft;
                    l.badgeBounds[index].top = top;
                    l.badgeBounds[index].right = left;
                    l.badgeBounds[index].bottom = badgeHeight;
                    // Centres the measured text in the badge; e.g. badge width 40 and text width
                    // 14 give badgeLeft + 13.
                    l.unreadTextX[index] = (badgeWidth - (int) unreadPaint.measureText(l.unreadText) >> 1) + badgeLeft;
                    left = badgeLeft;
                }
                break;
            }
            case ERROR: {
                // The error icon is a square with the badge's height, placed at the badge's
                // vertical position.
                final int errorIconLeft = left - DialogView.badgeHeight;
                final int top = (int) (timeBaseline + unreadTopOffset);
                final int errorIconBottom = top + DialogView.badgeHeight;
                l.errorBounds[index].left = errorIconLeft;
                l.errorBounds[index].top = top;
                l.errorBounds[index].right = left;
                l.errorBounds[index].bottom = errorIconBottom;
                left = errorIconLeft;
                break;
            }
        }

        if (index == 0) {
            // Shared title start: the fixed offset, to which the code below adds either the end of
            // the pin icon or the content start.
            l.titleX = Dimens.titleLeftOffset;
        }

        // The content column begins after the avatar and a small margin, and the pin icon, title
        // offset and message all key off it.
        final int avatarEndX = IconDrawable.marginLeft + IconScope.CHAT_LIST.getSize();
        int start = avatarEndX + pinnedIconLeftMargin;

        if (index == 0) {
            if (item.pinned) {
                final int pinnedEnd = start + pinnedIconWidth;
                l.pinnedBounds.left = start;
                l.pinnedBounds.top = pinnedIconTop;
                l.pinnedBounds.right = pinnedEnd;
                l.pinnedBounds.bottom = pinnedIconTop + pinnedIconHeight;

                // Adds the pin icon's right edge, so the title begins after the icon rather than
                // at start.
                l.titleX += pinnedEnd;
            } else
                l.titleX += start;
        }

        if (index == 0)
        l.muted = item.chat.notificationSettings.muteFor > 0;
        // The title may run up to the status-icon space, less the mute margin. When the chat is
        // muted, room for the icon and its margin is also taken off before ellipsizing.
        final float availableTitleWidth = leftStatusIcon - muteIconMargin - l.titleX;
        l.titles[index] = TextUtils.ellipsize(item.title, titlePaint, l.muted ? availableTitleWidth - (muteIconWidth + muteIconMargin) : availableTitleWidth, TextUtils.TruncateAt.END);

        if (l.muted) {
            // The mute icon follows the ellipsized title's measured width, so it sits right after
            // short titles instead of at a fixed x.
            final int muteIconStart = (int) (l.titleX + titlePaint.measureText(l.titles[index], 0, l.titles[index].length()));
            l.muteBounds[index].left = muteIconStart + muteIconMargin;
            l.muteBounds[index].top = muteIconTop;
            l.muteBounds[index].right = muteIconStart + muteIconWidth + muteIconMargin;
            l.muteBounds[index].bottom = muteIconTop + muteIconHeight;
        }

        if (index == 0)
            l.contentX = start;

        final float messageRight = left - Dimens.dividerSize;
        // The message spans from the content start to just before the badge, the error icon or the
        // right padding.
        final int messageWidth = (int) (messageRight - start);
        if (messageWidth <= 0) {
            // Non-positive widths are logged with all their inputs; the layout below is still
            // built with that width.
            Crashlytics.log(messageWidth + " " + messageRight + " " + start + " " + item.messageState.name() + " " + left + " " + right);
        }

        if (index == 0)
            l.separatorY = itemHeight;

        l.messageLayouts[index] = TextLayouts.createLayout(item.message, messagePaint, messageWidth, TextUtils.TruncateAt.END, 1);
        float baseline = messageBaseline;
        // getLineAscent is negative and relative to the baseline, and its difference from the
        // paint's ascent shifts the top when the layout's first line is taller or shorter than the
        // plain font; e.g. baseline 100, line ascent -30 and paint ascent -28 give 98.
        float lineTop = baseline + (l.messageLayouts[index].getLineAscent(0) - messagePaint.ascent());
        // When the layout reports zero descent for that line, the paint's descent is added
        // instead, e.g. 98 + 8 = 106.
        l.messageOffsets[index] = lineTop + (l.messageLayouts[index].getLineDescent(0) == 0 ? messagePaint.descent() : 0);

        if (index == 0)  // secondary layout
            layoutItem(item, 2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes whatever size the parent's specs allow; the row's content plays no part in
        // measurement.
        int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    public void bindItem(ChatEntry item, int position, Context context) {
        // The tag records the adapter position.
        setTag(position);
        this.item = item;
        switch (item.chat.type.getConstructor()) {
            case TdApi.PrivateChatInfo.CONSTRUCTOR:
                final TdApi.PrivateChatInfo privateChatInfo = (TdApi.PrivateChatInfo) item.chat.type;
                final TdApi.User user = privateChatInfo.user;
                TdApi.File file = user.profilePhoto.small;
                // For an unloaded photo, a placeholder keyed by user id and initials is shown now.
                // The file is requested only when it has a positive id, and the request carries
                // this view and its item tag.
                if (FileUtils.isNotLoaded(file)) {
                    avatarDrawable = IconLoader.createPlaceholder(IconScope.CHAT_LIST, user.id, item.initials);
                    if (file.id > 0)
                        DownloadManager.getInstance().download(FileType.CHAT_LIST_ICON, file.id, position, -1, new Object[]{user, this, getItemViewTag()});
                } else {
                    // The photo is already loaded, so it is drawn from its path, with this view as
                    // the target for the finished icon.
                    avatarDrawable = IconLoader.load(IconScope.CHAT_LIST, file.path, this, getItemViewTag());
                }

                break;
            case TdApi.GroupChatInfo.CONSTRUCTOR:
                TdApi.GroupChatInfo groupChatInfo = ((TdApi.GroupChatInfo) item.chat.type);
                TdApi.GroupChat groupChat = groupChatInfo.groupChat;
                if (FileUtils.isNotLoaded(groupChat.photo.small)) {
                    avatarDrawable = IconLoader.createPlaceholder(IconScope.CHAT_LIST, groupChat.id, item.initials);
                    if (groupChat.photo.small.id > 0)
                        DownloadManager.getInstance().download(FileType.CHAT_LIST_ICON, groupChat.photo.small.id, position, -1, new Object[]{groupChat, this, getItemViewTag()});
                } else {
                    avatarDrawable = IconLoader.load(IconScope.CHAT_LIST, groupChat.photo.small.path, this, getItemViewTag());
                }
                break;
            default:
                // No avatar for other chat kinds, so a recycled row drops the previous one.
                avatarDrawable = null;
                break;
        }

        // Layout is not recomputed here, so layoutItem must already have run for the entry.
        invalidate();
    }

    @Override
    public void updateIcon(IconDrawable avatarDrawable, boolean cancelAnim, boolean... notConsumeRequest) {
        if (avatarDrawable != null) {
            // Copies the image data into the existing drawable instead of replacing it, so the
            // bounds already set on it are kept.
            this.avatarDrawable.bitmap = avatarDrawable.bitmap;
            this.avatarDrawable.shader = avatarDrawable.shader;
            this.avatarDrawable.matrix = avatarDrawable.matrix;
            final Rect bounds = this.avatarDrawable.getDirtyBounds();
            // postInvalidate can be called off the UI thread, and only the avatar's area is
            // redrawn.
            postInvalidate(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
    }
}
