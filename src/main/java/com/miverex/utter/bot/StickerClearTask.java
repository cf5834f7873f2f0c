/*
 * Runnable that deletes the recent sticker cache file via RecentStickers.clearCache.
 */
package com.miverex.utter.bot;

class StickerClearTask implements Runnable {
    final StickerStore manager;

    StickerClearTask( StickerStore manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        RecentStickers.getInstance().clearCache();
    }
}
