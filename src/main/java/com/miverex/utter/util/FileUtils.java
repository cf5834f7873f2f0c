/*
 * Static file helpers with no state of their own. They check TdApi.File state, where the several
 * download predicates are aliases of isDownloaded or isLoadable. They also load resources and
 * bitmaps and read and write serialized objects. The rest give paths for the sticker cache, camera
 * photos and public gallery copies, and copyFile fills in a gallery file.
 */
package com.miverex.utter.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.miverex.utter.App;

import org.drinkless.td.libcore.telegram.TdApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Files of the client (a file is downloaded once it has a local path), resources, and the app's
 * own files: caches, camera output and gallery copies.
 */
public final class FileUtils {
    public static boolean isDownloaded(TdApi.File file) {
        // A null file, or a null or empty path, counts as not downloaded, so needsDownload and
        // isNotLoaded return true for null.
        return file != null && file.path != null && file.path.length() > 0;
    }

    public static boolean isLoaded(TdApi.File file) {
        return isDownloaded(file);
    }

    public static boolean isNotLoaded(TdApi.File file) {
        return !isDownloaded(file);
    }

    public static boolean needsDownload(TdApi.File file) {
        return !isDownloaded(file);
    }

    /**
     * A file the server has and that is not downloaded yet, so a download can start, pause or
     * resume.
     */
    public static boolean isLoadable(TdApi.File file) {
        // Null gives false, and an id of zero or below is not loadable even when there is no path.
        return file != null && file.id > 0 && !isDownloaded(file);
    }

    public static boolean canDownload(TdApi.File file) {
        return isLoadable(file);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(App.getContext(), resId);
    }

    public static BitmapDrawable getBitmapDrawable(int resId) {
        // Throws ClassCastException when the resource is not a bitmap, e.g. a vector or shape
        // drawable.
        return (BitmapDrawable) getDrawable(resId);
    }

    /**
     * Mutable bitmaps, so the cache can reuse those of dropped entries.
     */
    public static BitmapFactory.Options createOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return options;
    }

    /**
     * Null when the file does not decode.
     */
    public static BitmapDrawable decodeBitmap(String path, BitmapFactory.Options options) {
        android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // Passing the Resources gives the drawable the screen's density.
        return bitmap == null ? null : new BitmapDrawable(App.getContext().getResources(), bitmap);
    }

    public static File getStickerCacheFile() {
        return new File(Environment.getExternalStorageDirectory(), App.RECENT_STICKERS_FILE);
    }

    /**
     * Null when the file does not exist.
     */
    public static Object readObject(File file) throws IOException, ClassNotFoundException {
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            // Other I/O and class errors reach the caller, and the stream is closed either way.
            return in.readObject();
        } finally {
            in.close();
        }
    }

    public static void writeObject(File file, Object object) throws IOException {
        // FileOutputStream truncates an existing file, so the previous object is replaced.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
    }

    public static void deleteFile(File file) {
        // The boolean result is ignored, so a file that cannot be deleted stays with no error.
        file.delete();
    }

    /**
     * A new file for the camera to write a photo into.
     */
    public static File createImageFile() throws IOException {
        File dir = App.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used instead.
        if (dir == null) {
            dir = App.getContext().getFilesDir();
        }
        dir.mkdirs();
        // createTempFile adds random characters between prefix and suffix, so two calls in the
        // same millisecond still get distinct files.
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /**
     * Where the public copy of a private photo goes: the pictures folder's "Utter" folder.
     */
    public static File getGalleryFile(File privateFile) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Utter");
        // The folder is not created here; copyFile makes the parent folders when it writes the
        // copy.
        return new File(dir, privateFile.getName());
    }

    public static void copyFile(File from, File to) throws IOException {
        to.getParentFile().mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the n bytes read, e.g. a 20000-byte file copies as 8192, 8192 and 3616.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // The input is closed even when opening or writing the output fails.
            in.close();
        }
    }
}
