/*
 * Wraps a StickerMsgView as the entire row and passes every StickerItem, its position, the context
 * and this holder to that view.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.StickerItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.StickerMsgView;

public class StickerChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindSticker((StickerItem) item, itemPosition, context);
	}

	public StickerChatHolder(Context context) {
		super(new StickerMsgView(context));

		// The row takes the parent's full width and its content's height, set through
		// RelativeLayout params.
		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindSticker(StickerItem stickerItem, int itemPosition,
			Context context) {
		((StickerMsgView) itemView).bind(stickerItem, itemPosition, context,
				this);
	}

}
