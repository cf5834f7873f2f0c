/*
 * Shows contacts in a RecyclerView from an array snapshot of a sorted set, with one ContactHolder
 * per row.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miverex.utter.model.ContactItem;
import com.miverex.utter.ui.adapter.holder.ContactHolder;

import java.util.TreeSet;

public class ContactListAdapter extends RecyclerView.Adapter {

    private ContactItem[] contacts;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindContactHolder((ContactHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newContactHolder(parent, viewType);
    }

    public ContactListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the set into a new array in its iteration order, which for a TreeSet is its sort
     * order. Later changes to the set do not reach the adapter, and no change notification is sent
     * here.
     */
    public void setData(TreeSet<ContactItem> items) {
        contacts = new ContactItem[items.size()];
        items.toArray(contacts);
    }

    public ContactHolder newContactHolder(ViewGroup parent, int viewType) {
        return new ContactHolder(context);
    }

    public void bindContactHolder(ContactHolder holder, int position) {
        holder.bind(contacts[position], position, context);
    }

    @Override
    public int getItemCount() {
        // Zero until setData has been called.
        return contacts == null ? 0 : contacts.length;
    }

}
