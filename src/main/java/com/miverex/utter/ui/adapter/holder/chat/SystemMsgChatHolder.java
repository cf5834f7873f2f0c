/*
 * Shows a system message as one blue line of text centered in a full-width horizontal row with
 * side padding. The text view is built once, and each bind just replaces its text and tags the row
 * with its position.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.model.chat.SystemMsgItem;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.Dimens;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;

public class SystemMsgChatHolder extends AbstractHolder {
	public TextView messageView;

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindSystemMsg((SystemMsgItem) item, itemPosition, context);
	}

	public SystemMsgChatHolder(Context context) {
		super(new LinearLayout(context));

		LinearLayout linearLayout = (LinearLayout) itemView;
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(Dimens.horizontalPadding, 0, Dimens.horizontalPadding, 0);
		{
			messageView = new TextView(context);
			// The same resource id is also given to the title in ChangeChatPhotoHolder; each row
			// holds only one view with this id.
			messageView.setId(R.id.i_chat_sys_msg_1);
			messageView.setTypeface(Fonts.systemTypeface);
			messageView.setTextColor(0xFF569ACE);
			messageView.setTextSize(15);
			linearLayout.addView(messageView);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) messageView
					.getLayoutParams();
			llp.width = llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// Vertical margins on the text, not padding on the row, set the space above and below
			// the line.
			llp.topMargin = Dimens.verticalMargin;
			llp.bottomMargin = Dimens.verticalMargin;
		}

	}

	public void bindSystemMsg(SystemMsgItem sysMsgItem, int itemPosition,
			Context context) {
		messageView.setText(sysMsgItem.text);
		itemView.setTag(itemPosition);
	}

}
