/*
 * Wraps a VideoMsgView as the whole chat row and forwards each VideoItem, with its position, the
 * context and this holder, to it.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.VideoItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.VideoMsgView;

public class VideoChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindVideo((VideoItem) item, itemPosition, context);
	}

	public VideoChatHolder(Context context) {
		super(new VideoMsgView(context));

		// Full parent width and content height, set once here through RelativeLayout params.
		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindVideo(VideoItem videoItem, int itemPosition, Context context) {
		((VideoMsgView) itemView).bind(videoItem, itemPosition, context, this);
	}

}
