/*
 * Builds a fixed-height, full-width strip with a tinted background and centers a line of text,
 * followed by a small arrow, inside it. Only the text and the position tag change on bind; the
 * arrow, colors and sizes are set once in the constructor.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.Dimens;
import com.miverex.utter.model.chat.MsgDividerItem;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;

public class MsgDividerChatHolder extends AbstractHolder {
	public TextView textView;
	public ImageView arrowView;

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindMsgDivider((MsgDividerItem) item, itemPosition, context);
	}

	public MsgDividerChatHolder(Context context) {
		super(new LinearLayout(context));
		LinearLayout linearLayout = (LinearLayout) itemView;
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				Dimens.dividerHeight));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setBackgroundColor(0xFFEBF2F7);
		{
			textView = new TextView(context);
			textView.setTypeface(Fonts.titleTypeface);
			textView.setTextColor(0xFF579BCF);
			textView.setTextSize(14);
			linearLayout.addView(textView);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) textView
					.getLayoutParams();
			llp.width = llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

			// The arrow is added after the text, so in the horizontal layout it sits to the right
			// of the text, separated from it by Dimens.arrowLeftMargin.
			arrowView = new ImageView(context);
			arrowView.setImageResource(R.mipmap.ic_small_arrow);
			linearLayout.addView(arrowView);
			llp = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
			llp.width = llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.setMargins(Dimens.arrowLeftMargin, 0, 0, 0);
		}
	}

	public void bindMsgDivider(MsgDividerItem msgDivider, int itemPosition,
			Context context) {
		textView.setText(msgDivider.text);
		// Tagging with the position replaces any tag left over from an earlier bind of this reused
		// holder.
		itemView.setTag(itemPosition);
	}

}
