/*
 * Watches the open chat's message list. Fast scrolling holds downloads back, and going idle
 * requests the downloads for the rows now visible. It also keeps the owner's visible range
 * current, loads older history near the end, and updates the scroll-down button.
 */
package com.miverex.utter.bot;

import android.support.v7.widget.RecyclerView;

class MessageScrollListener extends RecyclerView.OnScrollListener {

    boolean userScrolled = false;
    int childCount;
    int itemCount;
    final ActiveChatHolder owner;

    MessageScrollListener(final ActiveChatHolder owner) {
        this.owner = owner;
    }

    /**
     * When scrolling goes idle, downloads are allowed again and only the visible range is loaded.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                DownloadManager.allowDownloads = true;
                DownloadManager.getInstance().loadVisible(owner.firstVisiblePosition, owner.lastVisiblePosition);
                break;
        }
        // Runs on every state change, not only on idle.
        owner.updateVisibleItems();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A frame that moves more than 30 px counts as a fast user scroll and pauses downloads.
        // Slower frames allow them again.
        if (Math.abs(dy) > 30) {
            userScrolled = true;
            DownloadManager.allowDownloads = false;
        } else
            DownloadManager.allowDownloads = true;

        // These positions are the range that the idle handler passes to loadVisible.
        owner.firstVisiblePosition = owner.layoutManager.findFirstVisibleItemPosition();
        owner.lastVisiblePosition = owner.layoutManager.findLastVisibleItemPosition();
        if (owner.canLoadMore) {
            childCount = owner.layoutManager.getChildCount();
            itemCount = owner.layoutManager.getItemCount();

            // The next history page loads once the visible range reaches 80% of the items. For
            // example, 10 visible rows from position 75 with 100 items gives 85 >= 80. canLoadMore
            // is cleared first so only one page is requested until it is set true again.
            if (childCount + owner.firstVisiblePosition >= itemCount * 0.8) {
                owner.canLoadMore = false;
                owner.loadHistory(false);
            }
        }

        // userScrolled is cleared by the first slow frame after a fast one.
        if (DownloadManager.allowDownloads && userScrolled) {
            userScrolled = false;
        }

        // Called on every frame, using the first visible position just read.
        owner.updateScrollDownButton(owner.scrollDownButton, owner.firstVisiblePosition);
    }
}
