/*
 * Holds one contact row: it creates a ContactView with a fixed height and a clickable background,
 * and binds each ContactItem to it.
 */
package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.R;
import com.miverex.utter.model.ContactItem;
import com.miverex.utter.ui.view.ContactView;

public class ContactHolder extends AbstractHolder{

    @Override
    public void bind(Object obj, int position, Context context) {
        bindContact((ContactItem) obj, position, context);
    }

    public ContactHolder(Context context){
        super(new ContactView(context));
        // The height comes from ContactView.itemHeight, so every contact row is the same height.
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ContactView.itemHeight));
        // This drawable gives the row its visual press feedback; the holder sets no click handling
        // of its own.
        itemView.setBackgroundResource(R.drawable.item_click_transparent);
    }

    /**
     * The cast always holds because the constructor passes a ContactView as the item view.
     */
    public void bindContact(ContactItem data, int position, Context context){
        ((ContactView)itemView).bindData(data, position, context);
    }

}
