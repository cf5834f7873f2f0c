/*
 * Sets a sticker bitmap on screen. With a position string, it finds the item laid out at that
 * position in StickerStore's layout manager and sets the drawable on that item's micro thumb
 * image. With no position, it sets the drawable on imageView. In both cases it acts only while
 * Fonts.isSameKey accepts target and position.
 */
package com.miverex.utter.bot;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miverex.utter.R;
import com.miverex.utter.util.Fonts;

class StickerDisplayTask implements Runnable {
    final UpdateHandler owner;
    final String position;
    final View target;
    final BitmapDrawable drawable;
    final ImageView imageView;

    StickerDisplayTask(UpdateHandler updateHandler, String position, View target, BitmapDrawable drawable, ImageView imageView) {
        this.owner = updateHandler;
        this.position = position;
        this.target = target;
        this.drawable = drawable;
        this.imageView = imageView;
    }

    @Override
    public void run() {
        try {
            StickerStore chatStore = StickerStore.getInstance();
            if (position != null) {
                // position must parse as an int, or NumberFormatException is thrown. If
                // findViewByPosition returns null, the next line throws. Both cases are caught and
                // logged below.
                RelativeLayout layout = (RelativeLayout) chatStore.getLayoutManager().findViewByPosition(Integer.valueOf(position));
                ImageView microThumbView = (ImageView) layout.findViewById(R.id.image_micro_thumb);
                if (Fonts.isSameKey(target, position)) {
                    microThumbView.setImageDrawable(drawable);
                }
            } else {
                // Here position is null, so the key check is made against a null key.
                if (Fonts.isSameKey(target, position)) {
                    imageView.setImageDrawable(drawable);
                }
            }
        } catch (Throwable throwable) {
            // Throwable is caught, so any failure here is only logged under UpdateHandler's tag.
            Log.e(UpdateHandler.TAG, "displaySticker", throwable);
        }
    }
}
