/*
 * Draws a contact list row by hand, using paints shared by every row. The avatar drawable comes
 * first, then the pre-ellipsized name above the row's middle and the status line below it. prepare
 * must run on an item before it is drawn, since onDraw reads item.titles unchecked. bindData sets
 * the avatar from the downloaded file, or from a placeholder while DownloadManager is asked for
 * the missing file, and updateIcon later swaps the real bitmap in.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;

import com.miverex.utter.Dimens;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.model.ContactItem;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Contact row drawn on the canvas: avatar, name (laid out in advance by prepare) and status.
 */
public class ContactView extends AbstractChatView implements IconUpdatable {
    public static final int itemHeight = Dimens.chatItemHeight;
    private static final TextPaint namePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private static final TextPaint statusPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Text starts right of the avatar, with the avatar margin on both sides of it.
     */
    private static final int textLeft = IconDrawable.marginLeft * 2 + IconScope.CHAT_LIST.getSize();

    static {
        namePaint.setTypeface(Fonts.medium);
        namePaint.setTextSize(Dimens.titleTextSize);
        namePaint.setColor(0xff222222);
        statusPaint.setTypeface(Fonts.regular);
        statusPaint.setTextSize(Dimens.messageTextSize);
        statusPaint.setColor(0xff8a8a8a);
    }

    private ContactItem item;
    private IconDrawable avatar;

    public ContactView(Context context) {
        super(context);
    }

    /**
     * Ellipsizes the name for both slots, so binding measures nothing.
     */
    public static void prepare(ContactItem item) {
        // Fills only titles[0] and titles[2], each ellipsized to its slot's width less textLeft
        // and the padding.
        for (int slot = 0; slot <= 2; slot += 2) {
            item.titles[slot] = TextUtils.ellipsize(String.valueOf(item.info.fullName), namePaint,
                    getWidthForIndex(slot) - textLeft - Dimens.chatPadding, TextUtils.TruncateAt.END);
        }
    }

    public void bindData(ContactItem item, int position, Context context) {
        setTag(position);
        this.item = item;
        TdApi.User user = item.info.user;
        TdApi.File file = user.profilePhoto.small;
        if (FileUtils.isDownloaded(file)) {
            avatar = IconLoader.load(IconScope.CHAT_LIST, file.path, this, getItemViewTag());
        } else {
            // The placeholder is keyed by user id and initials. A download is only asked for a
            // file with a positive id, passing the user, this view and its item tag.
            avatar = IconLoader.createPlaceholder(IconScope.CHAT_LIST, user.id, item.info.initials);
            if (file.id > 0)
                DownloadManager.getInstance().download(FileType.CHAT_LIST_ICON, file.id, position, -1, new Object[]{user, this, getItemViewTag()});
        }
        invalidate();
    }

    @Override
    public void updateIcon(IconDrawable icon, boolean toAlpha, boolean... notConsumeRequest) {
        if (icon != null && avatar != null) {
            // Copies the bitmap into the existing avatar, so its bounds stay as they are, then
            // posts a redraw of just that rectangle, which works from any thread.
            avatar.bitmap = icon.bitmap;
            Rect b = avatar.getBounds();
            postInvalidate(b.left, b.top, b.right, b.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (avatar != null) avatar.draw(canvas);
        if (item == null) return;
        // Reads the entry prepare filled for the current orientation slot.
        CharSequence title = item.titles[getOrientatedIndex()];
        int mid = itemHeight / 2;
        // The name baseline sits half the small spacing above the middle; subtracting the negative
        // ascent puts the top of the status text half the spacing below it.
        canvas.drawText(title, 0, title.length(), textLeft, mid - Dimens.chatSmallSpacing / 2, namePaint);
        if (item.status != null)
            canvas.drawText(item.status, textLeft, mid + Dimens.chatSmallSpacing / 2 - statusPaint.ascent(), statusPaint);
    }
}
