package com.miverex.utter.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miverex.utter.util.Fonts;

/**
 * Adapter that supports to add "loading" new portion data.
 */
public abstract class AbstractLoadingAdapter extends RecyclerView.Adapter {

    // View type of the trailing loading item.
    private static final int VIEW_TYPE_LOADING = Integer.MIN_VALUE + 1;

    /**
     * Read whenever the list asks for its size or view types. showLoading only sets it and does
     * not notify, so the loading row appears only after the next notify.
     */
    private volatile boolean loading;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_LOADING ? createLoadingViewHolder(parent, viewType) : createBasicViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // A holder at the last position is bound as the loading row only if it was created with
        // the loading type. Otherwise it is bound as a regular item.
        if (position == getBasicItemCount() && holder.getItemViewType() == VIEW_TYPE_LOADING) {
            bindLoadingViewHolder(holder, position);
        } else {
            bindBasicViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int basicItemCount = getBasicItemCount();
        // While loading, one extra row follows the regular items. For example, 20 items give 21
        // rows, and the loading row sits at position 20.
        return loading ? basicItemCount + 1 : basicItemCount;
    }

    @Override
    public int getItemViewType(final int position) {
        // The loading row always sits at index getBasicItemCount(). getBasicItemViewType must
        // never return VIEW_TYPE_LOADING for a regular item.
        return position == getBasicItemCount() && loading ? VIEW_TYPE_LOADING : getBasicItemViewType(position);
    }

    public void showLoading() {
        loading = true;
    }

    public void hideLoading() {
        loading = false;
        // Notifying here removes the loading row. It touches the view, so it must run on the UI
        // thread. postHideLoading exists for callers on other threads.
        notifyDataSetChanged();
    }

    /**
     * Appended items are shown, and the loading row that waited for them goes (UI thread).
     */
    public void onItemsAdded() {
        hideLoading();
    }

    public void postHideLoading() {
        Fonts.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });
    }

    /**
     * @return count of items. Exclude the item with loading.
     */
    public abstract int getBasicItemCount();

    public abstract RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType);

    public abstract void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createBasicViewHolder(ViewGroup parent, int viewType);

    public abstract void bindBasicViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Modified version with excluding the view type loading.
     *
     * @see RecyclerView.Adapter#getItemViewType(int)
     */
    public abstract int getBasicItemViewType(int position);
}
