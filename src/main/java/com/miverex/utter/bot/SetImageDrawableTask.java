/*
 * Runnable posted to the UI thread by the sticker loader. It sets a decoded drawable on an
 * ImageView only if the holder view still carries the tag it had when the load began, so a
 * recycled view does not show another sticker's image.
 */
package com.miverex.utter.bot;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.util.Fonts;

class SetImageDrawableTask implements Runnable{
    SetImageDrawableTask(StickerImageLoader imageLoader, View stickerHolder, String imageTag, ImageView imageView, BitmapDrawable drawable){
        owner = imageLoader;
        view = stickerHolder;
        tag = imageTag;
        this.imageView = imageView;
        this.drawable = drawable;
    }

    final StickerImageLoader owner;
    final View view;
    final String tag;
    final ImageView imageView;
    final BitmapDrawable drawable;

    public void run() {
        if(Fonts.checkTag(view, tag)){
            imageView.setImageDrawable(drawable);
        }
    }
}
