/*
 * Deferred call that hands a file path, target view and tag to the sticker image loader on
 * whichever thread runs it.
 */
package com.miverex.utter.bot;

import android.view.View;

/**
 * Carries its arguments to StickerImageLoader.loadSticker when run. fromRaw and sizes are
 * passed through unchanged.
 */
class ImageLoadTask implements Runnable {
    final UpdateHandler owner;
    final String path;
    final FileType fileType;
    final View target;
    final String tag;
    final int[] sizes;
    final boolean fromRaw;

    ImageLoadTask(UpdateHandler updateHandler, String path, FileType fileType, View target, String tag, int[] sizes, boolean fromRaw) {
        this.owner = updateHandler;
        this.path = path;
        this.fileType = fileType;
        this.target = target;
        this.tag = tag;
        this.sizes = sizes;
        this.fromRaw = fromRaw;
    }

    @Override
    public void run() {
        // fileType is turned into a StickerType by its enum name, so valueOf throws
        // IllegalArgumentException if StickerType has no constant with that exact name.
        StickerImageLoader.getInstance().loadSticker(path, StickerType.valueOf(fileType.name()), target, tag, sizes, fromRaw);
    }
}
