/*
 * Runnable that sets an icon drawable on an image view, but only while Fonts.isSameKey still
 * accepts the target view and key.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.drawable.IconDrawable;

class IconDrawableTask implements Runnable {
    final UpdateHandler owner;
    final View target;
    final String key;
    final IconDrawable iconDrawable;
    final ImageView imageView;

    IconDrawableTask(UpdateHandler updateHandler, View target, String key, IconDrawable iconDrawable, ImageView imageView) {
        this.owner = updateHandler;
        this.target = target;
        this.key = key;
        this.iconDrawable = iconDrawable;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        // Nothing is set when the key check fails or iconDrawable is null; imageView itself is not
        // checked for null.
        if (Fonts.isSameKey(target, key) && iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        }
    }
}
