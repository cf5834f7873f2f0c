/*
 * Tracks file downloads for views. download records a FileLoadState under its file id, and request
 * sends at most one DownloadFile per id, with this object as the reply callback. UpdateHandler
 * then calls progress and finish to update the waiting entries and get them back, and pause and
 * resume cancel or resend the request. Every access to loads and requested happens while holding
 * the loads lock, including every call to request.
 */
package com.miverex.utter.bot;

import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;

import com.miverex.utter.service.BitmapCache;
import com.miverex.utter.service.ThreadPools;

import org.drinkless.td.libcore.telegram.TdApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Starts, pauses and resumes file downloads and keeps, per file id, the views waiting for each.
 * UpdateHandler hands the progress and the finished file to them. While the list scrolls fast
 * (allowDownloads false) a request with a row position is held back until loadVisible reaches it.
 */
public class DownloadManager extends RequestCallback {
    /**
     * Written by MessageScrollListener as the scroll speed changes, and read when download decides
     * whether to send at once. It is volatile so those threads see the latest value.
     */
    public static volatile boolean allowDownloads = true;
    private static volatile DownloadManager instance;
    /**
     * File id to every view entry waiting for that file; several rows or messages may share one
     * file.
     */
    private final SparseArray<List<FileLoadState>> loads = new SparseArray<>();
    /**
     * File ids whose DownloadFile has been sent and that are not yet finished or paused. This
     * keeps duplicate requests from being sent.
     */
    private final SparseArray<Boolean> requested = new SparseArray<>();

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * args are handed back to the view when the file is ready; their layout depends on the type
     * (see UpdateHandler.showFile). A request for the same type, row and message replaces the
     * earlier one, so a recycled row waits only for its current file.
     */
    public void download(FileType type, int fileId, int position, int msgId, Object[] args) {
        synchronized (loads) {
            List<FileLoadState> list = loads.get(fileId);
            if (list == null) {
                list = new ArrayList<>();
                loads.put(fileId, list);
            }
            for (Iterator<FileLoadState> i = list.iterator(); i.hasNext(); ) {
                FileLoadState s = i.next();
                if (s.type == type && s.position == position && s.msgId == msgId) i.remove();
            }
            list.add(new FileLoadState(type, fileId, position, msgId, args));
            // A negative position belongs to no row, so it is requested even during fast
            // scrolling. Example: download(PHOTO, 7, 3, 100, args) while allowDownloads is false
            // only stores the entry, and a later loadVisible(0, 5) sends the request for file 7.
            if (allowDownloads || position < 0) request(fileId);
        }
    }

    private void request(int fileId) {
        if (requested.get(fileId) == null) {
            requested.put(fileId, true);
            TdApi.DownloadFile req = new TdApi.DownloadFile();
            req.fileId = fileId;
            getClient().send(req, this);
        }
    }

    /**
     * Starts the held-back downloads of the rows first to last.
     */
    public void loadVisible(int first, int last) {
        synchronized (loads) {
            for (int i = 0; i < loads.size(); i++) {
                for (FileLoadState s : loads.valueAt(i)) {
                    // Paused entries are skipped, so only resumeDownload restarts them.
                    if (s.position >= first && s.position <= last && !s.paused) request(s.fileId);
                }
            }
        }
    }

    private FileLoadState find(int fileId, int msgId) {
        // Matches on message id alone; callers that care about the type check it themselves, as
        // bindDownload does.
        List<FileLoadState> list = loads.get(fileId);
        if (list != null) {
            for (FileLoadState s : list) {
                if (s.msgId == msgId) return s;
            }
        }
        return null;
    }

    public boolean hasDownload(int fileId, int msgId) {
        synchronized (loads) {
            return find(fileId, msgId) != null;
        }
    }

    /**
     * Hands a running download to a rebound row's views; null when there is none.
     */
    public FileLoadState bindDownload(FileType type, int fileId, int msgId, Object[] args) {
        synchronized (loads) {
            FileLoadState s = find(fileId, msgId);
            if (s != null && s.type == type) {
                s.args = args;
                return s;
            }
            return null;
        }
    }

    /**
     * The last flag is the caller's and is not needed here.
     */
    public void pauseDownload(int fileId, int msgId, boolean notify) {
        synchronized (loads) {
            FileLoadState s = find(fileId, msgId);
            if (s != null) {
                s.paused = true;
                s.code = FileLoadState.PAUSED;
                // Clearing requested lets a later resume send DownloadFile again. The cancel is
                // sent for the file id, not for this entry alone.
                requested.remove(fileId);
                TdApi.CancelDownloadFile req = new TdApi.CancelDownloadFile();
                req.fileId = fileId;
                getClient().send(req, this);
            }
        }
    }

    public void resumeDownload(int fileId, int msgId, boolean notify) {
        synchronized (loads) {
            FileLoadState s = find(fileId, msgId);
            if (s != null) {
                s.paused = false;
                s.code = FileLoadState.LOADING;
                request(fileId);
            }
        }
    }

    /**
     * Records the progress of a file and returns the views waiting for it.
     */
    List<FileLoadState> progress(int fileId, int ready, int size) {
        synchronized (loads) {
            List<FileLoadState> list = loads.get(fileId);
            if (list == null) return new ArrayList<>();
            for (FileLoadState s : list) {
                // The 100L keeps the multiplication in long, so large files do not overflow int.
                // For example, ready 51200 and size 102400 give 50 and the label "50 KB / 100 KB";
                // sizes under 1024 bytes show as 0 KB.
                s.progress = size > 0 ? (int) (ready * 100L / size) : 0;
                s.labels[0] = ready / 1024 + " KB / " + size / 1024 + " KB";
            }
            // A copy is returned so callers can walk it outside the lock while new requests change
            // the stored list.
            return new ArrayList<>(list);
        }
    }

    /**
     * Forgets a finished file and returns the views that waited for it.
     */
    List<FileLoadState> finish(int fileId) {
        synchronized (loads) {
            List<FileLoadState> list = loads.get(fileId);
            loads.remove(fileId);
            requested.remove(fileId);
            if (list == null) return new ArrayList<>();
            for (FileLoadState s : list) {
                s.progress = 100;
                s.code = FileLoadState.LOADED;
            }
            // The list is returned itself because it has already been removed from loads and is no
            // longer shared.
            return list;
        }
    }

    /**
     * A cached sticker bitmap for a downloaded file, or null while it is decoded for view, which
     * then gets it through ImageUpdatable.updateImage.
     */
    public BitmapDrawable loadImage(String path, FileType type, View view, String tag, int[] sizes) {
        // The cache key joins the path and the type name, so the same file can be cached
        // separately for each type.
        BitmapDrawable d = BitmapCache.getInstance().get(path + type.name());
        if (d == null) {
            ThreadPools.postToImagePool(new ImageLoadTask(UpdateHandler.getInstance(), path, type, view, tag, sizes, false));
        }
        return d;
    }
}
