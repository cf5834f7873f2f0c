/*
 * Runs on the IntentService's worker thread, one intent at a time: onHandleIntent derives a cache
 * file name from the source file name and the height limit, then decodes, scales and writes a PNG
 * there only when that file does not exist yet. It then reports the cache path together with the
 * original path and the request key, and StickerImageLoader.webpUnsupported picks which of the two
 * reporting routes is used.
 */
package com.miverex.utter.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.miverex.utter.bot.StickerImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Converts a sticker file to a PNG in the cache, no taller than "maxHeight", and hands the result
 * back for request "key"; below API 18 by broadcast, otherwise straight to the loader. A result is
 * always handed back, so the loader's queue moves on even when a file does not decode.
 */
public class WebpSupportService extends IntentService {
    public WebpSupportService() {
        super("WebpSupportService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int maxHeight = intent.getIntExtra("maxHeight", 0);
        String path = intent.getStringExtra("path");
        int key = intent.getIntExtra("key", 0);
        // Example: path "/x/a.webp" with maxHeight 256 gives cache/stickers/a.webp_256.png, so
        // each height limit gets its own file and a later request with the same pair reuses it.
        File out = new File(getCacheDir(), "stickers/" + new File(path).getName() + "_" + maxHeight + ".png");
        if (!out.exists()) {
            Bitmap b = BitmapFactory.decodeFile(path);
            if (b != null) {
                if (maxHeight > 0 && b.getHeight() > maxHeight) {
                    // The width keeps the aspect ratio: 512x400 with maxHeight 200 gives
                    // 512*200/400 = 256 wide, and Math.max keeps a very thin image at least 1
                    // pixel wide. A maxHeight of 0 means no limit.
                    b = Bitmap.createScaledBitmap(b, Math.max(1, b.getWidth() * maxHeight / b.getHeight()), maxHeight, true);
                }
                // The stickers folder may not exist yet on first use.
                out.getParentFile().mkdirs();
                try (FileOutputStream s = new FileOutputStream(out)) {
                    b.compress(Bitmap.CompressFormat.PNG, 100, s);
                } catch (IOException e) {
                    Log.e("WebpSupportService", path, e);
                }
            }
        }
        if (StickerImageLoader.webpUnsupported) {
            sendBroadcast(new Intent("com.miverex.utter.service.WebpSupportService")
                    .putExtra("key", key).putExtra("cachePath", out.getPath()).putExtra("path", path));
        } else {
            StickerImageLoader.getInstance().scheduleDecode(key, out.getPath(), path);
        }
    }
}
