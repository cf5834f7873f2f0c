package com.miverex.utter.bot;

import android.view.View;

/**
 * Carries its arguments to StickerImageLoader.loadSticker when run. forceSave and sizeExtra are
 * passed through unchanged.
 */
class ImageLoadTask implements Runnable {
    final UpdateHandler owner;
    final String photoPath;
    final FileType fileType;
    final View target;
    final String localPath;
    final int[] sizeExtra;
    final boolean forceSave;

    ImageLoadTask(UpdateHandler updateHandler, String photoPath, FileType fileType, View target, String localPath, int[] sizeExtra, boolean forceSave) {
        this.owner = updateHandler;
        this.photoPath = photoPath;
        this.fileType = fileType;
        this.target = target;
        this.localPath = localPath;
        this.sizeExtra = sizeExtra;
        this.forceSave = forceSave;
    }

    @Override
    public void run() {
        StickerImageLoader.getInstance().loadSticker(photoPath, StickerType.valueOf(fileType.name()), target, localPath, sizeExtra, forceSave);
    }
}
