package com.miverex.emojicon;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Customized {@link android.widget.EditText} with support for Emojicons.
 */
public class EmojiconEditText extends EditText {

    private int mEmojiconSize;

    /**
     * Use this for creating view programatically
     *
     * @param context the context
     */
    public EmojiconEditText(Context context) {
        super(context);
        // Built in code without attributes, so the emoji size follows the text size.
        mEmojiconSize = (int) getTextSize();
    }

    /**
     * Let the superclass handle its attributes, then EmojiconEditText handling its ones
     *
     * @param attrs {@link AttributeSet}
     */
    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttrs(attrs);
    }

    /**
     * Let the superclass handle its attributes, then EmojiconEditText handling its ones
     *
     * @param attrs        {@link AttributeSet}
     * @param defStyleAttr Default style
     */
    public EmojiconEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(attrs);
    }

    private void readAttrs(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, Styleable.Emojicon);
        mEmojiconSize = (int) a.getDimension(Styleable.Emojicon_emojiconSize, getTextSize());
        a.recycle();
        // Reassigns the current text so onTextChanged runs again and renders it with the size just
        // read.
        setText(getText());
    }

    /**
     * Set the size of emojicon in pixels.
     */
    public void setEmojiconSize(int pixels) {
        // Only later edits use the new size; text already shown is not re-rendered.
        mEmojiconSize = pixels;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Every change reprocesses the whole text, not just the changed range.
        EmojiconHandler.addEmojis(getContext(), getText(), mEmojiconSize, true);
    }
}
