/*
 * Shows one photo of a shared-media message, centre-cropped into a fixed THUMB_SIZE square. bind
 * clears the old bitmap and then either decodes the file in the background through loadImage or
 * asks DownloadManager for it. loadImage checks the view's tag, its adapter position as a string,
 * so a late result for a recycled cell is dropped. The bitmap field is volatile because callbacks
 * write it and onDraw reads it.
 */
package com.miverex.utter.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.SharedMediaItem;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.adapter.SharedMediaAdapter;
import com.miverex.utter.util.FileUtils;

import org.drinkless.td.libcore.telegram.TdApi;

/**
 * Shared-media grid cell: the photo of a message, cropped to a THUMB_SIZE square. A photo not on
 * disk yet is downloaded and shown when it arrives.
 */
public class MediaView extends View implements ImageUpdatable {
    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect src = new Rect(), dst = new Rect();
    private volatile Bitmap bitmap;

    public MediaView(Context context) {
        super(context);
    }

    public void bind(SharedMediaItem item, int position, Context context) {
        setTag(position);
        bitmap = null;
        // Assumes the message content is a MessagePhoto; photoIndex picks one entry of its photos
        // array.
        TdApi.File file = ((TdApi.MessagePhoto) item.message.message).photo.photos[item.photoIndex].photo;
        // A file neither on disk nor with a positive id leaves the cell blank.
        if (FileUtils.isDownloaded(file))
            loadImage(file.path, SharedMediaAdapter.THUMB_SIZE, this, getTag().toString());
        else if (file.id > 0)
            DownloadManager.getInstance().download(FileType.SHARED_PHOTO, file.id, -1, item.message.id, new Object[]{file, this, getTag().toString()});
    }

    @Override
    public void updateImage(BitmapDrawable drawable, boolean... notConsumeRequest) {
        bitmap = drawable.getBitmap();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(SharedMediaAdapter.THUMB_SIZE, SharedMediaAdapter.THUMB_SIZE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap b = bitmap;
        if (b == null) return;
        int side = Math.min(b.getWidth(), b.getHeight());
        // Takes the centred square of the bitmap and scales it into the whole view, e.g. 400x300
        // gives side 300 and src (50, 0, 350, 300).
        src.set((b.getWidth() - side) / 2, (b.getHeight() - side) / 2, (b.getWidth() + side) / 2, (b.getHeight() + side) / 2);
        dst.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(b, src, dst, paint);
    }

    /**
     * Decodes the image file off the UI thread, sampled down to about maxSize, and hands it to
     * the target on the UI thread if the target's tag is still the given one.
     */
    public static void loadImage(final String path, final int maxSize, final ImageUpdatable target, final String tag) {
        ThreadPools.postToGeneralPool(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight, so no pixels are allocated.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                // Doubles the sample while the halved size still reaches maxSize, so a large
                // enough source stays at least maxSize on its longer side, e.g. 4000x3000 with
                // maxSize 300 stops at 8 and decodes about 500x375.
                while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize)
                    options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                // A file that can't be decoded yields null, and nothing is delivered.
                if (bitmap == null) return;
                final View view = (View) target;
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compares as strings because bind sets an Integer tag while callers pass
                        // its toString; a cell rebound to another position meanwhile ignores the
                        // image.
                        if (tag.equals(String.valueOf(view.getTag())))
                            target.updateImage(new BitmapDrawable(view.getResources(), bitmap));
                    }
                });
            }
        });
    }
}
