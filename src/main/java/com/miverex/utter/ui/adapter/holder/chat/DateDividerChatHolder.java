/*
 * Shows a date divider row: a full-width vertical LinearLayout holding one centered line of text,
 * which each bind sets from the item's dateText before tagging the row with its position.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.utter.Dimens;
import com.miverex.utter.model.chat.DateHeaderItem;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;

public class DateDividerChatHolder extends AbstractHolder {
	public TextView dateView;

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindDateDivider((DateHeaderItem) item, itemPosition, context);
	}

	public DateDividerChatHolder(Context context) {
		super(new LinearLayout(context));
		LinearLayout linearLayout = (LinearLayout) itemView;
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		{
			dateView = new TextView(context);
			// setGravity centers the text inside the view, while the layout gravity set below
			// centers the wrap-content view itself within the full-width row.
			dateView.setGravity(Gravity.CENTER);
			dateView.setTypeface(Fonts.systemTypeface);
			dateView.setTextColor(0xFF333333);
			dateView.setTextSize(15);
			linearLayout.addView(dateView);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) dateView
					.getLayoutParams();
			llp.height = llp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.gravity = Gravity.CENTER;
			llp.topMargin = llp.bottomMargin = Dimens.verticalMargin;
		}
	}

	public void bindDateDivider(DateHeaderItem dateDivider, int itemPosition,
			Context context) {
		dateView.setText(dateDivider.dateText);
		// The position is stored as the row's tag and replaces the previous tag when the holder is
		// reused.
		itemView.setTag(itemPosition);
	}

}
