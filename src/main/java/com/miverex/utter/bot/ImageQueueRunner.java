/*
 * Finishes one sticker conversion and starts the next. run first polls the loader's shared request
 * queue until it finds a request whose holder still carries its tag, starts that one and stops, or
 * clears queueRunning when the queue runs empty. It then records that the sticker path now maps to
 * the converted cache file. If view arguments were stored for this request id, it loads the image
 * into the view when the view is still bound, and then drops those arguments.
 */
package com.miverex.utter.bot;

import android.view.View;
import android.widget.ImageView;

import com.miverex.utter.util.Fonts;

class ImageQueueRunner implements Runnable{
    ImageQueueRunner(StickerImageLoader loader, String curPath, String cacheKey, int id){
        owner = loader;
        path = curPath;
        key = cacheKey;
        requestId = id;
    }

    final StickerImageLoader owner;
    final String path;
    final String key;
    final int requestId;

    public void run() {
        // Requests whose holder was rebound to another tag are dropped, and the next one is
        // polled.
        while(true){
            StickerRequest data = (StickerRequest)owner.requestQueue.poll();
            if(data==null){
                //no more data, stop loop
                owner.queueRunning.set(false);
                break;
            }else{
                if(Fonts.checkTag(data.stickerHolder, data.imgTag)){
                    //start the next queued request whose view is still bound
                    if(data.stickerType == StickerType.USER_STICKER_MICRO_THUMB){
                        owner.queueWithImage(data.path, data.stickerType, data.stickerHolder, data.imgTag, data.fromRaw, data.imageView);
                    }else{
                        owner.queueWithSizes(data.path, data.stickerType, data.stickerHolder, data.imgTag, data.fromRaw, data.sizes);
                    }
                    // Only one queued request is started per finished conversion, so queueRunning
                    // stays true until a later runner finds the queue empty.
                    break;
                }
            }
        }

        // Recorded even if the view was rebound, so later load calls decode this cache file
        // instead of converting again.
        owner.loadedPaths.put(path, key);

        Object[] pendingArgs = (Object[]) owner.pendingArgs.get(requestId);
        if(pendingArgs!=null){
            // Index 4 is the type in both argument layouts; index 3 holds the ImageView for micro
            // thumbs and the sizes array for other types.
            final StickerType stickerType = (StickerType)pendingArgs[4];
            if(stickerType == StickerType.USER_STICKER_MICRO_THUMB){
                View stickerHolder = (View)pendingArgs[0];
                String imageTag = (String)pendingArgs[1];
                boolean fromRaw = (boolean)pendingArgs[2];
                ImageView imageView = (ImageView)pendingArgs[3];
                if(Fonts.checkTag(stickerHolder, imageTag)){
                    owner.tryLoadToImageView(key, path,stickerHolder, imageTag, stickerType, imageView, fromRaw);
                }
            }else{
                View stickerHolder = (View)pendingArgs[0];
                String imageTag = (String)pendingArgs[1];
                boolean fromRaw = (boolean)pendingArgs[2];
                int[] sizes = (int[])pendingArgs[3];
                if(Fonts.checkTag(stickerHolder, imageTag)){
                    owner.tryLoadToView(key, path,stickerHolder, imageTag, stickerType, sizes, fromRaw);
                }
            }
            owner.pendingArgs.remove(requestId);
        }

    }
}
