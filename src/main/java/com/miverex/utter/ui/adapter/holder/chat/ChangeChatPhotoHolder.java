/*
 * Builds a centered vertical row with a line of text above a square photo, and fills it from a
 * ChangeChatPhotoItem. Binding sets the text and the position tag, then uses the first size in the
 * item's photo. If that file still needs downloading, the image is cleared and a download is
 * requested through DownloadManager with the message id and the row's views. Otherwise the local
 * path is handed to IconLoader under IconScope.TITLE.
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
import com.miverex.utter.icon.IconLoader;
import com.miverex.utter.icon.IconScope;
import com.miverex.utter.bot.DownloadManager;
import com.miverex.utter.bot.FileType;
import com.miverex.utter.model.chat.ChangeChatPhotoItem;
import com.miverex.utter.util.FileUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;

import org.drinkless.td.libcore.telegram.TdApi;

public class ChangeChatPhotoHolder extends AbstractHolder {
	public TextView titleView;
	public ImageView photoView;

	@Override
	public void bind(Object item, int itemPosition, Context context) {
		bindChangeChatPhoto((ChangeChatPhotoItem) item, itemPosition, context);
	}

	public ChangeChatPhotoHolder(Context context) {
		super(new LinearLayout(context));

		LinearLayout linearLayout = (LinearLayout) itemView;
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setGravity(Gravity.CENTER);
		linearLayout.setPadding(Dimens.horizontalPadding, 0, Dimens.horizontalPadding, 0);
		{
			titleView = new TextView(context);
			// This is the same resource id given to the message view in SystemMsgChatHolder.
			titleView.setId(R.id.i_chat_sys_msg_1);
			titleView.setTypeface(Fonts.systemTypeface);
			titleView.setTextColor(0xFF569ACE);
			titleView.setTextSize(15);
			linearLayout.addView(titleView);
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) titleView
					.getLayoutParams();
			llp.width = llp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			llp.topMargin = Dimens.verticalMargin;
			llp.bottomMargin = Dimens.verticalMargin;

			photoView = new ImageView(context);
			linearLayout.addView(photoView);
			llp = (LinearLayout.LayoutParams) photoView.getLayoutParams();
			// Width and height are both Dimens.chatPhotoSize, so the photo slot is square, and the
			// padding below is taken from inside that size.
			llp.width = llp.height = Dimens.chatPhotoSize;
			photoView.setPadding(Dimens.chatPhotoPadding, Dimens.chatPhotoPadding,
					Dimens.chatPhotoPadding, Dimens.chatPhotoPadding);
		}
	}

	public void bindChangeChatPhoto(ChangeChatPhotoItem chatTitleItem,
			int itemPosition, Context context) {
		titleView.setText(chatTitleItem.text);
		itemView.setTag(itemPosition);

		TdApi.Photo photo = chatTitleItem.photo;

		// Only the first entry of photo.photos is used; with an empty array the image is cleared
		// so a reused row shows no stale photo.
		if (photo.photos.length > 0) {
			TdApi.PhotoSize photoSize = photo.photos[0];

			if (FileUtils.needsDownload(photoSize.photo)) {
				// photo is not available locally yet: request it
				photoView.setImageBitmap(null);
				// The image was cleared first so the previous row's bitmap is not shown while
				// waiting; a download is requested only for ids above zero, and for other ids the
				// image simply stays empty.
				if (photoSize.photo.id > 0)
					DownloadManager.getInstance().download(
							FileType.CHANGE_CHAT_TITLE_IMAGE,
							photoSize.photo.id, itemPosition,
							chatTitleItem.message.id, new Object[]{photo,
							itemView, photoView, getItemViewTag()});
			} else {
				// Fonts.setImage applies whatever IconLoader.getIcon returns for the local path;
				// the row views and tag are passed along with the path.
				Fonts.setImage(photoView,
						IconLoader.getIcon(
								IconScope.TITLE, photoSize.photo.path,
								itemView, photoView, getItemViewTag()));
			}
		} else
			photoView.setImageBitmap(null);
	}

}
