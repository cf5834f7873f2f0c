/*
 * Holds the recently used stickers as a lazily created singleton. load reads the list from the
 * sticker cache file and makes it the whole content of StickerStore's sticker list. addRecent puts
 * a detached copy of a sticker at the front, removes matching entries and pads the list to full
 * rows. save writes the list back and replaces the recent run at the head of the store's list.
 * recentStickers stays null until load has run, so load must come before addRecent and save.
 */
package com.miverex.utter.bot;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.miverex.emojicon.DensityHelper;
import com.miverex.utter.App;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.ui.activity.AbstractActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class RecentStickers {

    /**
     * Number of entries the last load read, or 0 when the cache read returned null.
     */
    public int loadedCount;
    @SuppressWarnings("FieldCanBeLocal")
    private static RecentStickers instance;
    @SuppressWarnings("FieldCanBeLocal")
    private static String TAG = RecentStickers.class.getSimpleName();
    @SuppressWarnings("FieldCanBeLocal")
    private static final Object LOCK = new Object();

    private List recentStickers;
    /**
     * Set to loadedCount by load and to the recent list size by save.
     */
    public int visibleCount;

    /**
     * The null check is repeated inside LOCK so a thread that waited on the lock does not create a
     * second instance.
     */
    public static RecentStickers getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) instance = new RecentStickers();
            }
        }
        return instance;
    }

    public void load() {
        try {
            // A null read means there is no cached list, and it is replaced by an empty list. Any
            // exception, including a failed cast, is only logged and ends load at that point.
            recentStickers = (List) FileUtils.readObject(FileUtils.getStickerCacheFile());
            if (recentStickers == null) {
                loadedCount = 0;
                recentStickers = new ArrayList<TdApi.Sticker>(10);
            } else {
                loadedCount = recentStickers.size();
            }
            visibleCount = loadedCount;

            // The store's list is cleared and then holds only the recent entries; set stickers are
            // appended after this by the sets callback.
            List stickers = StickerStore.getInstance().getStickers();
            stickers.clear();
            stickers.addAll(recentStickers);
        } catch (Exception e) {
            Log.w(TAG, "", e);
        }
    }

    public void clearCache() {
        try {
            // Any error from the delete is swallowed, so a missing file or unavailable storage
            // passes silently.
            FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory(), App.RECENT_STICKERS_FILE));
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a copy field by field, with new String copies of emoji and both paths. val,
     * val.sticker, val.thumb, val.thumb.photo and those strings must be non-null, or the copy
     * throws NullPointerException.
     */
    public void addRecent(TdApi.Sticker val) {
        TdApi.Sticker stickerCopy = new TdApi.Sticker();
        stickerCopy.isRecent = true;
        stickerCopy.height = val.height;
        stickerCopy.width = val.width;
        stickerCopy.setId = val.setId;

        stickerCopy.emoji = new String(val.emoji);

        TdApi.File stickerFile = new TdApi.File();
        stickerFile.id = val.sticker.id;
        stickerFile.path = new String(val.sticker.path);
        stickerFile.persistentId = val.sticker.persistentId;
        stickerFile.size = val.sticker.size;
        stickerCopy.sticker = stickerFile;

        stickerCopy.thumb = new TdApi.PhotoSize();
        stickerCopy.thumb.height = val.thumb.height;
        stickerCopy.thumb.width = val.thumb.width;
        stickerCopy.thumb.type = val.thumb.type;

        TdApi.File thumbFile = new TdApi.File();
        thumbFile.id = val.thumb.photo.id;
        thumbFile.size = val.thumb.photo.size;
        thumbFile.path = new String(val.thumb.photo.path);
        thumbFile.persistentId = val.thumb.photo.persistentId;
        stickerCopy.thumb.photo = thumbFile;


        // Drops entries with a null sticker, and entries from the same set whose file id matches
        // or whose path is equal, so the sticker appears only once after it is put at the front.
        for (Iterator<TdApi.Sticker> i = recentStickers.iterator(); i.hasNext(); ) {
            TdApi.Sticker sticker = i.next();
            if (sticker.sticker != null) {
                if (sticker.setId == stickerCopy.setId &&
                        ((sticker.sticker.id == stickerCopy.sticker.id) || sticker.sticker.path.equals(stickerCopy.sticker.path))) {
                    i.remove();
                }
            } else i.remove();
        }

        // The newest use goes to index 0; nothing here caps the list length.
        recentStickers.add(0, stickerCopy);

        // pad the last row with empty stickers
        int spanCount = AbstractActivity.screenWidth / DensityHelper.sizeTall;
        // For example, with spanCount 6 and 8 entries, ceil(8/6)=2 rows give 12 cells, so 4
        // placeholders are needed. A list that already fills its rows gets 0.
        int placeHoldersCount = ((int) Math.ceil((double) recentStickers.size() / spanCount) * spanCount) - recentStickers.size();
        StickerStore.getInstance().fillPlaceholders(placeHoldersCount, recentStickers);
    }

    @SuppressLint("CommitPrefEdits")
    public void save() {
        try {
            // The write comes first; if it throws, the store's list is left as it was.
            FileUtils.writeObject(FileUtils.getStickerCacheFile(), recentStickers);

            List stickers = StickerStore.getInstance().getStickers();
            // Removes the leading run of recent or sticker-less entries and stops at the first
            // other sticker, so set stickers further down stay.
            for (Iterator<TdApi.Sticker> i = stickers.iterator(); i.hasNext(); ) {
                TdApi.Sticker sticker = i.next();
                if (sticker.isRecent || sticker.sticker == null) {
                    i.remove();
                } else break;
            }
            visibleCount = recentStickers.size();

            // The current recent list goes back in at the head, in its own order.
            stickers.addAll(0, recentStickers);
        } catch (Exception e) {
            // Failures are logged and also reported to Crashlytics.
            Log.e(TAG, "", e);
            Crashlytics.logException(e);
        }
    }
}
