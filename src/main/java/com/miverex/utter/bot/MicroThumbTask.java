package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Loads file.path as a user sticker micro thumb into target when run. position is later parsed as
 * a list row number.
 */
class MicroThumbTask implements Runnable {
    final UpdateHandler owner;
    final TdApi.File file;
    final View target;
    final String position;
    final ImageView microThumbView;

    MicroThumbTask(UpdateHandler updateHandler, TdApi.File file, View target, String position, ImageView microThumbView) {
        this.owner = updateHandler;
        this.file = file;
        this.target = target;
        this.position = position;
        this.microThumbView = microThumbView;
    }

    @Override
    public void run() {
        StickerImageLoader.getInstance().loadStickerInto(file.path,
                StickerType.USER_STICKER_MICRO_THUMB, target, position, microThumbView, false);
    }
}
