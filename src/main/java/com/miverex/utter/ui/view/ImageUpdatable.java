/*
 * Receives a loaded BitmapDrawable, with optional trailing boolean flags.
 */
package com.miverex.utter.ui.view;

import android.graphics.drawable.BitmapDrawable;

public interface ImageUpdatable {
    void updateImage(BitmapDrawable drawable, boolean... notConsumeRequest);
}
