/*
 * Supplies the row for voice messages: the constructor fixes it to full width and wrap-content
 * height, and each bind passes the position, the context and this holder along with the item.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.VoiceItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.VoiceMsgView;

/**
 * The whole row is a VoiceMsgView. It accepts a plain VoiceItem, and binding is delegated to
 * that view.
 */
public class VoiceChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		// Any item that is not a VoiceItem makes this cast throw ClassCastException.
		bindVoice((VoiceItem) item, itemPosition, context);
	}

	public VoiceChatHolder(Context context) {
		super(new VoiceMsgView(context));

		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindVoice(VoiceItem voiceItem, int itemPosition,
			Context context) {
		((VoiceMsgView) itemView).bind(voiceItem, itemPosition, context, this);
	}

}
