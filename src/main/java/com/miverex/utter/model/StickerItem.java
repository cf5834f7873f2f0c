/*
 * A plain mutable holder with public fields, filled by whatever code builds the sticker panel's
 * sections.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A section of the sticker panel: its icon sticker, or iconRes for a fixed section, and the index
 * of its first sticker in the shared list.
 */
public class StickerItem {
    public TdApi.Sticker sticker;
    public int position;
    public int iconRes;
}
