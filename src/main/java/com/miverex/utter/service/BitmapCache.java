/*
 * A process-wide LRU cache of BitmapDrawables keyed by string, alongside a set of soft references
 * to bitmaps kept for reuse; clear() empties both.
 */
package com.miverex.utter.service;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The in-memory cache of decoded bitmaps, keyed by string, sized to an eighth of the heap.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();
    /**
     * A package-visible, synchronized set; entries are added outside this class.
     */
    final Set<SoftReference<Bitmap>> reusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
    /**
     * The size is in KB: maxMemory / 1024 / 8. For example, a 256 MB heap gives 32768.
     */
    private final DrawableLruCache cache = new DrawableLruCache(this, (int) (Runtime.getRuntime().maxMemory() / 1024 / 8));

    public static BitmapCache getInstance() {
        return instance;
    }

    public BitmapDrawable get(String key) {
        Drawable d = cache.get(key);
        // An entry of any other Drawable type reads as absent.
        return d instanceof BitmapDrawable ? (BitmapDrawable) d : null;
    }

    public void put(String key, BitmapDrawable drawable) {
        cache.put(key, drawable);
    }

    public void clear() {
        cache.evictAll();
        reusableBitmaps.clear();
    }
}
