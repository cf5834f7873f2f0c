/*
 * Loads sticker images into views in two steps. Each load call first looks in loadedPaths for a
 * converted cache file of the sticker and tries to decode it through BitmapCache. On a miss it
 * queues a StickerRequest and, if no conversion is running, starts one: it stores the view
 * arguments under a new id and sends the path to WebpSupportService. scheduleDecode then posts an
 * ImageQueueRunner, which starts the next queued request, records the cache path and fills the
 * view. queueRunning is set when a conversion starts and is cleared only when a runner finds the
 * queue empty.
 */
package com.miverex.utter.bot;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.App;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.receiver.WebpResultReceiver;
import com.miverex.utter.service.BitmapCache;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.service.WebpSupportService;
import com.miverex.utter.ui.view.ImageUpdatable;
import com.miverex.utter.ui.view.chat.StickerMsgView;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class StickerImageLoader{
    private static final String TAG = StickerImageLoader.class.getSimpleName();
    /**
     * True below API 18 (Jelly Bean MR2); the broadcast receiver is registered and unregistered
     * only in that case.
     */
    public static final boolean webpUnsupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    private static StickerImageLoader instance = null;
    private WebpResultReceiver receiver;

    /**
     * View arguments per request id, written by queueWithSizes or queueWithImage and read and
     * removed by ImageQueueRunner; index 3 holds the sizes array or the ImageView, depending on
     * the type.
     */
    SparseArray pendingArgs = new SparseArray();
    /**
     * StickerRequests waiting for the running conversion to finish; ImageQueueRunner drains them
     * one at a time.
     */
    ConcurrentLinkedQueue requestQueue = new ConcurrentLinkedQueue();
    /**
     * Maps a sticker path to the cache file of its converted image; an entry is removed when its
     * file fails to decode.
     */
    ConcurrentHashMap loadedPaths = new ConcurrentHashMap();
    /**
     * Source of request ids; it starts at 0, so the first id handed out is 1.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);
    /**
     * Set by compareAndSet in the load methods when they start a conversion, and cleared by
     * ImageQueueRunner when it finds no request to start.
     */
    AtomicBoolean queueRunning = new AtomicBoolean(false);


    /**
     * Creates the shared instance on first call, with double-checked locking on the class.
     */
    public static StickerImageLoader getInstance(){
        if(instance == null){
            synchronized(StickerImageLoader.class){
                if(instance == null){
                    instance = new StickerImageLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Created on first use and then reused, so registerReceiver and unregisterReceiver pass the
     * same object.
     */
    private WebpResultReceiver getReceiver(){
        if(receiver == null) {
            receiver = new WebpResultReceiver();
        }

        return receiver;
    }

    /**
     * Runs on the update pool, where the runner starts the next queued request, records the cache path and
     * fills the view for requestId.
     */
    public void scheduleDecode(int requestId, String cachePath, String stickerPath){
        ThreadPools.postToUpdatePool(new ImageQueueRunner(this, stickerPath, cachePath, requestId));
    }


    /**
     * Returns false only when no bitmap is found in the cache or decoded from cachePath, which
     * tells loadSticker to forget the path and convert again. A true result does not mean the view
     * was updated: that happens only if the holder still carries imageTag.
     */
    boolean tryLoadToView(String cachePath, String stickerPath, View stickerHolder, String imageTag, StickerType stickerType, int[] sizes, boolean fromRaw){
        // The cache key is sticker path plus type name, e.g. path "a.webp" with type
        // USER_STICKER_MICRO_THUMB gives "a.webpUSER_STICKER_MICRO_THUMB", so one file is cached
        // separately for each type.
        BitmapDrawable bitmapDrawable = BitmapCache.getInstance().get(stickerPath + stickerType.name());
        if(bitmapDrawable==null){
            bitmapDrawable = FileUtils.decodeBitmap(cachePath, FileUtils.createOptions() );
            if(bitmapDrawable!=null && bitmapDrawable.getBitmap()!=null){
                // Sized once before caching; later hits for the same key reuse this sizing even
                // when the caller passes other sizes.
                StickerMsgView.applySize(bitmapDrawable, stickerType, sizes);
                BitmapCache.getInstance().put(stickerPath + stickerType.name(), bitmapDrawable);
            }
        }

        if( bitmapDrawable!=null && bitmapDrawable.getBitmap() != null){
            if(Fonts.checkTag(stickerHolder, imageTag)){
                ((ImageUpdatable)stickerHolder).updateImage(bitmapDrawable, fromRaw);
            }
        }else{
            return false;
        }
        return true;
    }

    /**
     * Uses the same cache key as tryLoadToView and caches the bitmap sized the same way. The
     * drawable is set on the UI thread.
     */
    boolean tryLoadToImageView(String cachePath, String stickerPath, View parent, String imageTag, StickerType stickerType, ImageView imageView, boolean fromRaw){
        BitmapDrawable bitmapDrawable = BitmapCache.getInstance().get(stickerPath + stickerType.name());
        if(bitmapDrawable==null){
            bitmapDrawable = FileUtils.decodeBitmap(cachePath, FileUtils.createOptions() );
            if(bitmapDrawable!=null && bitmapDrawable.getBitmap()!=null){
                StickerMsgView.applySize(bitmapDrawable, stickerType, null);
                BitmapCache.getInstance().put(stickerPath + stickerType.name(), bitmapDrawable);
            }
        }

        if( bitmapDrawable!=null && bitmapDrawable.getBitmap() != null){
            Fonts.runOnUiThread(new SetImageDrawableTask(this, parent, imageTag, imageView, bitmapDrawable));
        }else{
            return false;
        }
        return true;
    }

    public void loadSticker(String pathToSticker, StickerType stickerType, View stickerHolder, String imageTag, int[] sizes, boolean... fromRaw){
        // Omitted varargs mean false; only the first value is read.
        boolean raw = fromRaw.length > 0 && fromRaw[0];
        // A known cache path is tried first; a request is queued only when the path is unknown or
        // its file fails to decode.
        if(loadedPaths.containsKey(pathToSticker)){
            String cachePath = (String)loadedPaths.get(pathToSticker);
            if(!tryLoadToView(cachePath, pathToSticker, stickerHolder, imageTag, stickerType, sizes, raw)){
                loadedPaths.remove(pathToSticker);
                //add queue object for load sticker
                StickerRequest request = new StickerRequest(pathToSticker, stickerType, stickerHolder, imageTag, raw, sizes);
                requestQueue.add(request);
                // The request is queued. A conversion starts now, and leaves the queue, only for a
                // still-bound holder and only if none is running; otherwise the runner picks it up.
                if(Fonts.checkTag(stickerHolder, imageTag)){
                    if(queueRunning.compareAndSet(false,true)){
                        // Started now, so the runner must not start it again.
                        requestQueue.remove(request);
                        queueWithSizes(pathToSticker, stickerType, stickerHolder, imageTag, raw, sizes);
                    }
                }
            }
        }else{
            //add queue object for load sticker
            StickerRequest request = new StickerRequest(pathToSticker, stickerType, stickerHolder, imageTag, raw, sizes);
            requestQueue.add(request);
            // Same queue-then-start step as above, for a sticker with no recorded cache path yet.
            if(Fonts.checkTag(stickerHolder, imageTag)){
                if(queueRunning.compareAndSet(false,true)){
                    requestQueue.remove(request);
                    queueWithSizes(pathToSticker, stickerType, stickerHolder, imageTag, raw, sizes);
                }
            }
        }
    }


    /**
     * ImageView form of loadSticker with the same lookup, queueing and start logic. The result
     * goes to imageView through tryLoadToImageView, and a conversion is started through
     * queueWithImage.
     */
    public void loadStickerInto(String pathToSticker, StickerType stickerType, View stickerHolder, String imageTag, ImageView imageView, boolean... fromRaw){
        boolean raw = fromRaw.length > 0 && fromRaw[0];
        if(loadedPaths.containsKey(pathToSticker)) {
            String cachePath = (String) loadedPaths.get(pathToSticker);
            if(!tryLoadToImageView(cachePath, pathToSticker, stickerHolder, imageTag, stickerType, imageView, raw)){
                loadedPaths.remove(pathToSticker);
                //add queue object for load sticker
                StickerRequest request = new StickerRequest(pathToSticker, stickerType, stickerHolder, imageTag, raw, imageView);
                requestQueue.add(request);
                if(Fonts.checkTag(stickerHolder, imageTag)){
                    if(queueRunning.compareAndSet(false,true)){
                        // Started now, so the runner must not start it again.
                        requestQueue.remove(request);
                        queueWithImage(pathToSticker, stickerType, stickerHolder, imageTag, raw, imageView);
                    }
                }
            }
        }else{
            //add queue object for load sticker
            StickerRequest request = new StickerRequest(pathToSticker, stickerType, stickerHolder, imageTag, raw, imageView);
            requestQueue.add(request);
            if(Fonts.checkTag(stickerHolder, imageTag)){
                if(queueRunning.compareAndSet(false,true)){
                    requestQueue.remove(request);
                    queueWithImage(pathToSticker, stickerType, stickerHolder, imageTag, raw, imageView);
                }
            }
        }
    }

    /**
     * Gives the request a new id and stores the holder, tag, raw flag, sizes and type under it for
     * ImageQueueRunner. It then asks the service to convert the sticker to the type's maximum
     * height.
     */
    void queueWithSizes(String pathToSticker, StickerType stickerType, View stickerHolder, String imageTag, boolean fromRaw, int[] sizes){
        int id = requestCounter.incrementAndGet();
        pendingArgs.put(id, new Object[]{stickerHolder, imageTag, fromRaw, sizes, stickerType});
        startWebpService(StickerMsgView.getMaxHeight(stickerType), pathToSticker, id);
    }

    /**
     * Same as queueWithSizes, but the ImageView is stored at index 3 in place of the sizes.
     */
    void queueWithImage(String pathToSticker, StickerType stickerType, View stickerHolder, String imageTag, boolean fromRaw, ImageView imageView){
        int id = requestCounter.incrementAndGet();
        pendingArgs.put(id, new Object[]{stickerHolder, imageTag, fromRaw, imageView, stickerType});
        startWebpService(StickerMsgView.getMaxHeight(stickerType), pathToSticker, id);
    }


    /**
     * The request id travels as the "key" extra; pendingArgs holds the view arguments under that
     * same id.
     */
    private void startWebpService(int maxHeight, String path, int key){
        Context context = App.getContext();
        Intent msgIntent = new Intent(context, WebpSupportService.class);
        msgIntent.putExtra("maxHeight", maxHeight);
        msgIntent.putExtra("path", path);
        msgIntent.putExtra("key", key);
        App.getContext().startService(msgIntent);
    }

    /**
     * Registers only when webpUnsupported; unregisterReceiver checks the same flag, so the two
     * calls stay matched.
     */
    public void registerReceiver(Context context){
        if(webpUnsupported) {
            IntentFilter filter = new IntentFilter("com.miverex.utter.service.WebpSupportService");
            context.registerReceiver(getReceiver(), filter);
        }
    }

    public void unregisterReceiver(Context context){
        if(webpUnsupported) {
            context.unregisterReceiver(getReceiver());
        }
    }


}
