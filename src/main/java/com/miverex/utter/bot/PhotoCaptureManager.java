/*
 * Singleton observable that starts camera capture into a new image file and copies captured images
 * to the gallery on a background pool. It also checks whether a gallery copy is already indexed in
 * MediaStore. Observers hear about a finished copy through AddToGalleryRunnable and then
 * NotifyGalleryRunnable on the UI thread.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.service.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

public class PhotoCaptureManager extends Observable {
    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PhotoCaptureManager instance = null;
    private final static String TAG = PhotoCaptureManager.class.getSimpleName();

    public static PhotoCaptureManager getInstance() {
        if (instance == null) {
            synchronized (PhotoCaptureManager.class) {
                if (instance == null) {
                    instance = new PhotoCaptureManager();
                }
            }
        }
        return instance;
    }

    /**
     * notifyObservers skips observers unless hasChanged is true, so returning true lets every call
     * reach them without setChanged.
     */
    @Override
    public boolean hasChanged() {
        return true;
    }

    public void addImageToGallery(final Context context, final String file) {
        ThreadPools.postToGeneralPool(new AddToGalleryRunnable(this, file, context));
    }

    public static boolean isImageInGallery(final Context context, File captureFile) {
        boolean found = false;

        try {
            // Looks for a MediaStore row whose DATA column equals the gallery path derived from
            // captureFile; found is true when at least one row matches.
            Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{BaseColumns._ID},
                    MediaStore.Images.Media.DATA + "=? ",
                    new String[]{FileUtils.getGalleryFile(captureFile).getAbsolutePath()},
                    null);

            if (cursor != null) {
                found = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "isImageInGallery", e);
            Crashlytics.logException(e);
        }

        return found;
    }

    public String captureImage(final Context context) {
        // The result is the new file's absolute path. It is an empty string when no camera app
        // resolves the intent or the file can't be created.
        String path = "";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {

            File photoFile = null;
            try {
                photoFile = FileUtils.createImageFile();
                path = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                Log.w(TAG, "dispatchTakePictureIntent", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                ((Activity) context).startActivityForResult(takePictureIntent, 1);
            }
        }

        return path;
    }
}
