/*
 * A GridView with only the Context constructor, so it is created in code.
 */
package com.miverex.emojicon;

import android.content.Context;
import android.widget.GridView;

/**
 * The sticker page of the emoji keyboard.
 */
public class StickerGridView extends GridView {

    public StickerGridView(Context context) {
        super(context);
    }
}
