/*
 * Builds and fills a chat row that shows a help icon, a fixed title and a bot's description text.
 * The constructor builds the whole view tree once: a full-size outer RelativeLayout holds a
 * wrap-content container, and inside it the title sits right of the icon while the description
 * sits below the title, left-aligned with it. Each bind only sets the description, switches the
 * container between a centered full-screen layout and a compact layout, and tags the row with its
 * position.
 */
package com.miverex.utter.ui.adapter.holder.chat;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.utter.R;
import com.miverex.utter.Dimens;
import com.miverex.utter.model.chat.BotDescriptionItem;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;

public class BotDescriptionHolder extends AbstractHolder {
	public TextView titleView, descriptionView;
	public RelativeLayout container;

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		// The cast throws ClassCastException if the adapter passes another item type, so this
		// holder must only be created for BotDescriptionItem rows.
		bindBotDescription((BotDescriptionItem) item, itemPosition, context);
	}

	public BotDescriptionHolder(Context context) {
		super(new RelativeLayout(context));

		RelativeLayout.LayoutParams rlp;
		RelativeLayout rl = (RelativeLayout) itemView;
		rl.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		{
			container = new RelativeLayout(context);
			rl.addView(container);
			// The container was added without params, so it got RelativeLayout params from its
			// parent and this cast holds.
			rlp = (RelativeLayout.LayoutParams) container.getLayoutParams();
			rlp.height = rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;

			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.mipmap.ic_help);
			// The icon and title need ids because the later RIGHT_OF, BELOW and ALIGN_LEFT rules
			// anchor on them; the description has no id because no rule refers to it.
			imageView.setId(Fonts.generateViewId());
			container.addView(imageView);
			rlp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rlp.height = rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			rlp.topMargin = Dimens.verticalMargin;
			rlp.leftMargin = rlp.rightMargin = Dimens.horizontalMargin;

			titleView = new TextView(context);
			titleView.setId(Fonts.generateViewId());
			titleView.setText(Fonts.getString(R.string.what_this_bot_can_do));
			titleView.setTypeface(Fonts.titleTypeface);
			titleView.setTextColor(0xFF333333);
			titleView.setTextSize(15);
			container.addView(titleView);
			rlp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			rlp.height = rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			rlp.addRule(RelativeLayout.RIGHT_OF, imageView.getId());

			descriptionView = new TextView(context);
			descriptionView.setTypeface(Fonts.bodyTypeface);
			descriptionView.setTextColor(0xFF333333);
			descriptionView.setTextSize(15);
			descriptionView.setLinkTextColor(0xFF569ACE);
			container.addView(descriptionView);
			rlp = (RelativeLayout.LayoutParams) descriptionView
					.getLayoutParams();
			rlp.height = rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			rlp.topMargin = Dimens.verticalMargin;
			rlp.bottomMargin = Dimens.verticalMargin;
			rlp.rightMargin = Dimens.horizontalMargin;
			rlp.addRule(RelativeLayout.BELOW, titleView.getId());
			rlp.addRule(RelativeLayout.ALIGN_LEFT, titleView.getId());
		}

	}

	public void bindBotDescription(BotDescriptionItem descriptionItem,
			int itemPosition, Context context) {
		descriptionView.setText(descriptionItem.description);

		// Both branches reset the minimum height and the CENTER_VERTICAL rule, because a recycled
		// holder keeps whatever the previous bind set on it.
		if (descriptionItem.fullHeight) {
			// For example, with screenHeight 1920 and Fonts.dpToPx(160) returning 480, the row is
			// at least 1440 px tall and the container is centered vertically in it.
			itemView.setMinimumHeight(ChatActivity.screenHeight - Fonts.dpToPx(160));
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container
					.getLayoutParams();
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		} else {
			itemView.setMinimumHeight(0);
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) container
					.getLayoutParams();
			rlp.topMargin = Dimens.horizontalMargin;
			// Passing 0 as the rule's value removes the CENTER_VERTICAL rule added by an earlier
			// full-height bind.
			rlp.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		}

		itemView.setTag(itemPosition);
	}

}
