/*
 * Handles touches on rows of the open chat, with positions used directly as indexes into owner's
 * list. A tap on a photo row opens the photo viewer, but only if the chosen size is already
 * downloaded. A long press on a regular message that has been sent opens its options dialog. Any
 * failure, such as a row of an unexpected type, is logged and sent to Crashlytics.
 */
package com.miverex.utter.bot;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.model.ChatIconStatus;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;
import com.miverex.utter.model.chat.ChatMessageItem;
import com.miverex.utter.model.chat.PhotoItem;
import com.miverex.utter.ui.activity.PhotoActivity;
import com.miverex.utter.ui.listener.RecyclerItemClickListener;
import com.miverex.utter.ui.view.chat.PhotoMsgView;
import com.miverex.utter.util.FileUtils;

import org.drinkless.td.libcore.telegram.TdApi;

class ItemClickListener implements RecyclerItemClickListener.OnItemClickListener {

    final ActiveChatHolder owner;
    final Context context;

    ItemClickListener(final ActiveChatHolder owner, final Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onItemClick(View view, int position) {
        if (view instanceof PhotoMsgView) {
            try {
                PhotoItem photoItem = (PhotoItem) owner.items.get(position);
                final TdApi.MessagePhoto photo = (TdApi.MessagePhoto) photoItem.message.message;
                // photoIndex picks which stored size this row uses. That same size's file is
                // checked and then opened.
                final TdApi.PhotoSize photoSize = photo.photo.photos[photoItem.photoIndex];
                final boolean downloadedFile = FileUtils.isDownloaded(photoSize.photo);

                // If the file is not downloaded yet, the tap does nothing.
                if (downloadedFile) {
                    Intent in = new Intent(context, PhotoActivity.class);
                    in.putExtra("filePath", photoSize.photo.path);
                    in.putExtra("imageView", true);
                    // The viewer gets the file path, a flag and the message id. The result comes
                    // back to the activity's onActivityResult with request code 55. A context that
                    // is not an AppCompatActivity makes the cast throw, which the catch handles.
                    in.putExtra("msgId", photoItem.message.id);

                    ((AppCompatActivity) context).startActivityForResult(in, 55);
                }
            } catch (Exception e) {
                Log.e(ActiveChatHolder.TAG, "onItemClick", e);
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int position) {
        try {
            final ChatListItem item = owner.items.get(position);
            // Only message rows qualify; other row types are ignored.
            if (item instanceof ChatMessageItem) {
                final ChatMessageItem msg = (ChatMessageItem) item;
                // Messages still marked NOT_SEND, and kinds that isRegularMessage rejects, get no
                // dialog.
                if (MessageKind.isRegularMessage(msg.kind) &&
                        (msg.status != ChatIconStatus.NOT_SEND)) {
                    owner.showDialog(msg, context);
                }
            }
        } catch (Exception e) {
            Log.e(ActiveChatHolder.TAG, "onItemLongClick", e);
            Crashlytics.logException(e);
        }
    }
}
