package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Loads file.path as a user sticker micro thumb into target when run, while target still has
 * the given tag.
 */
class MicroThumbTask implements Runnable {
    final UpdateHandler owner;
    final TdApi.File file;
    final View target;
    final String tag;
    final ImageView microThumbView;

    MicroThumbTask(UpdateHandler updateHandler, TdApi.File file, View target, String tag, ImageView microThumbView) {
        this.owner = updateHandler;
        this.file = file;
        this.target = target;
        this.tag = tag;
        this.microThumbView = microThumbView;
    }

    @Override
    public void run() {
        StickerImageLoader.getInstance().loadStickerInto(file.path,
                StickerType.USER_STICKER_MICRO_THUMB, target, tag, microThumbView, false);
    }
}
