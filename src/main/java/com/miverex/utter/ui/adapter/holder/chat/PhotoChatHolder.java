/*
 * Wraps a PhotoMsgView as the whole chat row and forwards each PhotoItem, together with this
 * holder, to that view's bind.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.PhotoItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.PhotoMsgView;

public class PhotoChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		// Only PhotoItem rows may reach this holder; any other item type makes the cast throw.
		bindPhoto((PhotoItem) item, itemPosition, context);
	}

	public PhotoChatHolder(Context context) {
		super(new PhotoMsgView(context));

		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindPhoto(PhotoItem photoItem, int itemPosition, Context context) {
		((PhotoMsgView) itemView).bind(photoItem, itemPosition, context, this);
	}

}
