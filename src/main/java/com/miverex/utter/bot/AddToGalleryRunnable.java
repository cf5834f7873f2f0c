/*
 * Copies a private photo file to its gallery location on a worker thread and asks the media
 * scanner to index the copy as a JPEG. It then shows a success toast and posts
 * NotifyGalleryRunnable to the UI thread. Any exception during the copy or the scan replaces both
 * with a failure toast.
 */
package com.miverex.utter.bot;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.miverex.utter.R;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;

import java.io.File;

class AddToGalleryRunnable implements Runnable {
    final PhotoCaptureManager owner;
    final String path;
    final Context context;

    AddToGalleryRunnable(PhotoCaptureManager owner, String path, Context context) {
        this.owner = owner;
        this.path = path;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            final File privateFile = new File(path);
            final File publicFile = FileUtils.getGalleryFile(privateFile);
            FileUtils.copyFile(privateFile, publicFile);
            // The scanner makes the row: since Android 10 an app may not set its _data path itself.
            MediaScannerConnection.scanFile(context, new String[]{publicFile.getAbsolutePath()}, new String[]{"image/jpeg"}, null);

            Fonts.showToast(Fonts.getString(R.string.photo_added_to_gallery));

            // Observers are notified only after a successful copy, through this instance's owner.
            Fonts.runOnUiThread(new NotifyGalleryRunnable(this));
        } catch (Exception e) {
            Fonts.showToast(Fonts.getString(R.string.can_not_add_file_to_gallery));
        }
    }
}
