/*
 * Starts loading the next page of the chat list once scrolling nears the end of what is loaded. It
 * reads the controller's layout manager and writes back firstVisiblePosition and canLoadMore,
 * which it shares with ChatListController. Only scroll movement is acted on; scroll-state changes
 * pass straight to the base class.
 */
package com.miverex.utter.bot;

import android.support.v7.widget.RecyclerView;

class ChatListScrollListener extends RecyclerView.OnScrollListener {
    int visibleCount;
    int totalCount;
    final ChatListController controller;

    ChatListScrollListener(final ChatListController c) {
        controller = c;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * canLoadMore is cleared before reloadChats, so later scroll events do not send duplicate page
     * requests until it is set again. Example: 4 visible rows, the first at 12 and 20 in total
     * give 16 >= 16, which triggers a load.
     */
    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This listener never sets canLoadMore back to true, so no further page is asked for until
        // the controller does so.
        if (controller.canLoadMore) {
            visibleCount = controller.layoutManager.getChildCount();
            totalCount = controller.layoutManager.getItemCount();
            controller.firstVisiblePosition = controller.layoutManager.findFirstVisibleItemPosition();
            // load the next page once 80% of the list has been scrolled
            if (visibleCount + controller.firstVisiblePosition >= totalCount * 0.8) {
                controller.canLoadMore = false;
                controller.reloadChats(false);
            }
        }
    }
}
