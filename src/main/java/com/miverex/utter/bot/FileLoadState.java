/*
 * Holds one view's stake in a download. DownloadManager creates it in download, matches it by file
 * and message id, and updates its code, paused flag, progress and label. UpdateHandler reads those
 * to draw progress and to deliver args when the file is ready.
 */
package com.miverex.utter.bot;

/**
 * One view waiting for a file: what it is for, the objects handed with the request, and how far
 * the download has come.
 */
public class FileLoadState {
    public static final int LOADING = 0, PAUSED = 1, LOADED = 2;

    final FileType type;
    final int fileId;
    /**
     * Negative when the file belongs to no row; such a request is sent even while downloads are
     * held back.
     */
    final int position;
    final int msgId;
    Object[] args;
    /**
     * The state code: LOADING, PAUSED or LOADED.
     */
    public int code = LOADING;
    /**
     * Kept apart from code because loadVisible checks this flag to skip paused entries.
     */
    public boolean paused;
    /**
     * Percent of the file downloaded, 0 to 100.
     */
    public int progress;
    /**
     * labels[0] is the progress text, e.g. "12 KB / 100 KB".
     */
    public String[] labels = {""};

    FileLoadState(FileType type, int fileId, int position, int msgId, Object[] args) {
        this.type = type;
        this.fileId = fileId;
        this.position = position;
        this.msgId = msgId;
        this.args = args;
    }
}
