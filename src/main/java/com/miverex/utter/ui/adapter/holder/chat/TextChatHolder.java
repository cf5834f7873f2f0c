/*
 * Wraps a TextMsgView as the whole chat row; layout and binding are left to that view, which also
 * receives this holder.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.TextItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.TextMsgView;

public class TextChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		// Because of the cast, only TextItem rows may be bound here; other items throw
		// ClassCastException.
		bindText((TextItem) item, itemPosition, context);
	}

	public TextChatHolder(Context context) {
		super(new TextMsgView(context));

		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindText(TextItem textItem, int itemPosition, Context context) {
		((TextMsgView) itemView).bind(textItem, itemPosition, context, this);
	}

}
