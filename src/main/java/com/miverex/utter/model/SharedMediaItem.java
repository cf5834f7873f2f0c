/*
 * A mutable grid cell: a date header uses text, and a photo cell uses message, photoIndex and
 * selected.
 */
package com.miverex.utter.model;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * A cell of the shared-media grid: a date header (isDate, text) or a photo message.
 */
public class SharedMediaItem {
    public boolean isDate;
    public CharSequence text;
    public TdApi.Message message;
    public int photoIndex;
    public int position;
    public boolean selected;
}
