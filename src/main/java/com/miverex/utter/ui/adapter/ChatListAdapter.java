/*
 * Lists chats in a RecyclerView, using the loading-row support of AbstractLoadingAdapter, with
 * each chat row being a ChatListHolder. Each holder is built with the shared chat list and the
 * current touch listener, and is bound with the entry at its position.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.adapter.holder.ChatListHolder;
import com.miverex.utter.ui.adapter.holder.LoadingHolder;

import java.util.List;

public class ChatListAdapter extends AbstractLoadingAdapter {

    private List<ChatEntry> items;
    private Context context;
    /**
     * Read only when a holder is created, so setOnItemTouchListener must be called before rows are
     * built; holders made earlier keep the listener, possibly null, that they were given.
     */
    private View.OnTouchListener touchListener;

    @Override
    public RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        return newLoadingHolder(parent, viewType);
    }

    @Override
    public void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLoadingHolder((AbstractHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createBasicViewHolder(ViewGroup parent, int viewType) {
        return newChatListHolder(parent, viewType);
    }

    @Override
    public void bindBasicViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChatListHolder((AbstractHolder) holder, position);
    }

    public ChatListAdapter(List<ChatEntry> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Creates loading holder. Called when {@link #createLoadingViewHolder(ViewGroup, int)}
     */
    public AbstractHolder newLoadingHolder(ViewGroup parent, int viewType) {
        return new LoadingHolder(context);
    }

    /**
     * Bind an item to loading holder. {@link #bindLoadingViewHolder(RecyclerView.ViewHolder, int)}
     */
    public void bindLoadingHolder(AbstractHolder holder, int position) {

    }

    /**
     * Creates chat holder. Called when {@link #createBasicViewHolder(ViewGroup, int)}
     *
     * @see #newLoadingHolder(ViewGroup, int)
     */
    public AbstractHolder newChatListHolder(ViewGroup parent, int viewType) {
        // Every holder gets the whole list rather than a single entry, along with the touch
        // listener set at this moment.
        return new ChatListHolder(context, items, touchListener);
    }

    /**
     * Bind an item to chat holder. Called when {@link #bindBasicViewHolder(RecyclerView.ViewHolder, int)}
     *
     * @see #bindLoadingHolder(AbstractHolder, int)
     */
    public void bindChatListHolder(AbstractHolder holder, int position) {
        holder.bind(items.get(position), position, context);
    }

    @Override
    public int getBasicItemCount() {
        return items.size();
    }

    @Override
    public int getBasicItemViewType(final int position) {
        // All chat rows share view type 0, so any recycled chat holder can show any entry; the
        // loading row's type is supplied by the base class.
        return 0;
    }

    public void setOnItemTouchListener(View.OnTouchListener l){
        this.touchListener=l;
    }

}
