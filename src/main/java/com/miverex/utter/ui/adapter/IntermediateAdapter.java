/*
 * Fills the create and bind hooks of AbstractLoadingAdapter for a list of ChatEntry items. Basic
 * rows use IntermediateHolder and are bound through AbstractHolder.bind with the entry, its
 * position and the context. Loading rows use LoadingHolder and bind nothing. Every basic row
 * reports view type 0, and the basic count is the list size.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.adapter.holder.IntermediateHolder;
import com.miverex.utter.ui.adapter.holder.LoadingHolder;

import java.util.List;

public class IntermediateAdapter extends AbstractLoadingAdapter {

	private List items;
	private Context context;

	public IntermediateAdapter(List items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
		return createLoadingHolder(parent, viewType);
	}

	@Override
	public void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindLoadingHolder((AbstractHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder createBasicViewHolder(ViewGroup parent, int viewType) {
		return createIntermediateHolder(parent, viewType);
	}

	@Override
	public void bindBasicViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindIntermediateHolder((AbstractHolder) holder, position);
	}

	@Override
	public int getBasicItemViewType(int position) {
		// One view type is returned for every position, so any IntermediateHolder can be reused
		// for any basic row.
		return 0;
	}

	@Override
	public int getBasicItemCount() {
		return items.size();
	}

	public AbstractHolder createLoadingHolder(ViewGroup parent, int viewType) {
		return new LoadingHolder(context);
	}

	public void bindLoadingHolder(AbstractHolder holder, int position) {
		//Loading row has no data to bind
	}

	public AbstractHolder createIntermediateHolder(ViewGroup parent, int viewType) {
		return new IntermediateHolder(context, items);
	}

	public void bindIntermediateHolder(AbstractHolder holder, int position) {
		// The item is cast to ChatEntry, so the list must hold only ChatEntry objects. The
		// position is passed on for the holder's own use.
		holder.bind((ChatEntry) items.get(position), position, context);
	}
}
