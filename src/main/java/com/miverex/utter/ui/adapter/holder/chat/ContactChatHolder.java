/*
 * Wraps a ContactMsgView as the whole chat row and forwards each ContactItem to it, together with
 * this holder.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.ContactItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.ContactMsgView;

public class ContactChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindContact((ContactItem) item, itemPosition, context);
	}

	public ContactChatHolder(Context context) {
		super(new ContactMsgView(context));

		// The row always spans the parent's width and wraps its content's height, using
		// RelativeLayout params set once here.
		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindContact(ContactItem contactItem, int itemPosition,
			Context context) {
		((ContactMsgView) itemView).bind(contactItem, itemPosition, context,
				this);
	}

}
