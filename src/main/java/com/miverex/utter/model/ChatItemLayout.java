/*
 * A per-row layout cache for the chat list, with three slots in every array so that each
 * orientation keeps its own measurements.
 */
package com.miverex.utter.model;

import android.graphics.Rect;
import android.text.Layout;

/**
 * Positions of a chat-list row, computed by DialogView.layoutItem for orientation slots 0 and 2.
 */
public class ChatItemLayout {
    public String unreadText;
    public float titleX, contentX, separatorY;
    public boolean muted;
    public final float[] dateX = new float[3], messageOffsets = new float[3];
    public final int[] unreadTextX = new int[3];
    public final CharSequence[] titles = new CharSequence[3];
    public final Layout[] messageLayouts = new Layout[3];
    public final Rect[] acceptedBounds = rects(), notSentBounds = rects(), badgeBounds = rects(),
            errorBounds = rects(), muteBounds = rects();
    public final Rect pinnedBounds = new Rect();

    /**
     * Gives each bounds field three distinct Rects, so no two slots share, and overwrite, the same
     * instance.
     */
    private static Rect[] rects() {
        return new Rect[]{new Rect(), new Rect(), new Rect()};
    }
}
