/*
 * Decodes each sprite sheet resource once and hands the same Bitmap to every caller, keyed by
 * resource id in a SparseArray held by the single shared instance.
 */
package com.miverex.emojicon;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

/**
 * Holds each emoji sprite sheet once, decoded at its pixel size, since EmojiDrawable cuts 50px
 * cells out of it by raw bitmap coordinates.
 */
public final class EmojiBitmapCache {
    private static final EmojiBitmapCache instance = new EmojiBitmapCache();
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();

    public static EmojiBitmapCache getInstance() {
        return instance;
    }

    /**
     * Synchronized so two threads asking for a sheet not yet cached do not both decode it and
     * store two copies.
     */
    public synchronized Bitmap getBitmap(Resources res, int drawableResId) {
        Bitmap bitmap = bitmaps.get(drawableResId);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Without this, decodeResource scales a drawable resource to the screen density, and
            // the raw pixel offsets of the 50px cells would miss.
            options.inScaled = false;
            bitmap = BitmapFactory.decodeResource(res, drawableResId, options);
            bitmaps.put(drawableResId, bitmap);
        }
        return bitmap;
    }
}
