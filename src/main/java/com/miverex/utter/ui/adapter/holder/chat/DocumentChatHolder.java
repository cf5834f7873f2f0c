/*
 * Wraps a DocumentMsgView as the whole row and hands each DocumentItem, its position, the context
 * and this holder to that view's bind.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.DocumentItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.DocumentMsgView;

public class DocumentChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		// The cast throws ClassCastException unless the adapter routes only DocumentItem rows
		// here.
		bindDocument((DocumentItem) item, itemPosition, context);
	}

	public DocumentChatHolder(Context context) {
		super(new DocumentMsgView(context));

		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindDocument(DocumentItem docItem, int itemPosition,
			Context context) {
		((DocumentMsgView) itemView).bind(docItem, itemPosition, context,
				this);
	}

}
