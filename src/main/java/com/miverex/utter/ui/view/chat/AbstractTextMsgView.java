/*
 * Base for messages drawn as wrapped text. bind lays out the line for the current slot and asks
 * the subclass for its text through getText. It wraps that text into a StaticLayout and sets the
 * line height to the content top plus the layout's height, and onDraw then paints the layout. All
 * instances share one static TextPaint, so a change to it changes every text message.
 */
package com.miverex.utter.ui.view.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.Dimens;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.util.Fonts;

/**
 * A message whose content is text, wrapped to the content width of the current slot.
 */
public abstract class AbstractTextMsgView<T extends ChatMessageItem> extends AbstractMsgView<T> {
    private static final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    static {
        textPaint.setTypeface(Fonts.regular);
        textPaint.setTextSize(Dimens.messageTextSize);
        textPaint.setColor(0xff222222);
    }

    private Layout layout;

    public AbstractTextMsgView(Context context) {
        super(context);
    }

    protected abstract CharSequence getText(T item, Context context);

    @Override
    public void bind(T item, int position, Context context, RecyclerView.ViewHolder holder) {
        super.bind(item, position, context, holder);
        int slot = getOrientatedIndex();
        int width = getWidthForIndex(slot);
        layoutLine(item, slot, width);
        // The wrap width is the slot width less the content start and minTextWidth, e.g. 1000 -
        // 120 - 60 = 820 px. It must stay non-negative, since StaticLayout rejects a negative
        // width.
        layout = new StaticLayout(getText(item, context), textPaint, width - getContentStart(item) - minTextWidth,
                Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
        setLineHeight((int) getContentTop(item) + layout.getHeight(), slot, item);
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTap(View v, MotionEvent event, boolean afterUiUpdate) {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && layout != null) layout.draw(canvas);
    }
}
