/*
 * Immutable parameter bundle for one sticker image job. The two package constructors are
 * exclusive: one gives target sizes and leaves imageView null, the other gives an ImageView and
 * leaves sizes null.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;

/**
 * A queued sticker conversion: the view it is for and how the result is shown.
 */
class StickerRequest {
    final String path;
    final StickerType stickerType;
    final View stickerHolder;
    final String imgTag;
    final boolean fromRaw;
    /**
     * Null when built with an ImageView.
     */
    final int[] sizes;
    /**
     * Null when built with sizes.
     */
    final ImageView imageView;

    StickerRequest(String path, StickerType stickerType, View holder, String imgTag, boolean fromRaw, int[] sizes) {
        this(path, stickerType, holder, imgTag, fromRaw, sizes, null);
    }

    StickerRequest(String path, StickerType stickerType, View holder, String imgTag, boolean fromRaw, ImageView imageView) {
        this(path, stickerType, holder, imgTag, fromRaw, null, imageView);
    }

    private StickerRequest(String path, StickerType stickerType, View holder, String imgTag, boolean fromRaw, int[] sizes, ImageView imageView) {
        this.path = path;
        this.stickerType = stickerType;
        this.stickerHolder = holder;
        this.imgTag = imgTag;
        this.fromRaw = fromRaw;
        this.sizes = sizes;
        this.imageView = imageView;
    }
}
