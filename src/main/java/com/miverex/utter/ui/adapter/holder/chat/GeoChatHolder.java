/*
 * Wraps a GeoMsgView as the whole chat row; binding is passed straight to that view along with
 * this holder.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.model.chat.GeoItem;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.view.chat.GeoMsgView;

public class GeoChatHolder extends AbstractHolder {

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindGeo((GeoItem) item, itemPosition, context);
	}

	public GeoChatHolder(Context context) {
		super(new GeoMsgView(context));

		// The params are RelativeLayout ones, with the parent's width and the content's height,
		// set once in the constructor.
		itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void bindGeo(GeoItem geoItem, int itemPosition, Context context) {
		((GeoMsgView) itemView).bind(geoItem, itemPosition, context, this);
	}

}
