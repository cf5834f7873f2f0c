/*
 * Receives a broadcast sticker-conversion result and passes it to StickerImageLoader, which
 * schedules the decode.
 */
package com.miverex.utter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miverex.utter.bot.StickerImageLoader;

/**
 * Below API 18 the sticker conversion result comes back by broadcast: extras "key" (request id),
 * "cachePath" (the converted file) and "path" (the original sticker file).
 */
public class WebpResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "key" extra reads as 0, and a missing path extra arrives as null.
        StickerImageLoader.getInstance().scheduleDecode(intent.getIntExtra("key", 0),
                intent.getStringExtra("cachePath"), intent.getStringExtra("path"));
    }
}
