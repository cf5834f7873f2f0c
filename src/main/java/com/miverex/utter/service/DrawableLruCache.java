/*
 * Keeps drawables in an LruCache whose size is counted in kilobytes. When an entry leaves the
 * cache, a mutable bitmap it held is handed to the owning BitmapCache's reusableBitmaps list
 * through a soft reference, so it can be reused instead of allocated again.
 */
package com.miverex.utter.service;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.miverex.utter.ui.drawable.IconDrawable;

import java.lang.ref.SoftReference;

class DrawableLruCache extends LruCache<String, Drawable> {
    final BitmapCache owner;

    DrawableLruCache(BitmapCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        // LruCache calls this for evictions, explicit removals and replacements alike, and the
        // flag is not checked, so a bitmap is kept in all three cases.
        keepEvictedBitmap(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        return getSizeInKb(key, value);
    }


    /**
     * Integer division rounds down: a 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39 KB, and
     * anything under 1024 bytes counts as 0.
     */
    protected int getSizeInKb(String key, Drawable drawable) {
        if (drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap().getByteCount() / 1024;
        // Any value that is not a BitmapDrawable must be an IconDrawable for this cast to succeed.
        return ((IconDrawable) drawable).getKByteCount();
    }

    // mutable bitmaps of removed entries are kept for reuse
    protected void keepEvictedBitmap(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        Bitmap b;
        if (oldValue instanceof BitmapDrawable) {
            if ((b = ((BitmapDrawable) oldValue).getBitmap()).isMutable())
                owner.reusableBitmaps.add(new SoftReference<>(b));
        }
    }
}
