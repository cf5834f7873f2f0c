/*
 * Feeds a chat's messages to a RecyclerView on top of AbstractLoadingAdapter, which adds the
 * trailing loading row and sends each position either to the loading methods or to the chat
 * methods here. Each row's view type is the integer type of its ChatListItem kind. newChatHolder
 * turns that number back into a kind and picks the holder class. bindChatHolder then passes the
 * item, its position and the stored context to the holder's bind. Plain and forwarded messages of
 * the same media use the same holder class.
 */
package com.miverex.utter.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.model.MessageKind;
import com.miverex.utter.ui.adapter.holder.AbstractHolder;
import com.miverex.utter.ui.adapter.holder.AudioChatHolder;
import com.miverex.utter.ui.adapter.holder.LoadingHolder;
import com.miverex.utter.ui.adapter.holder.chat.BotDescriptionHolder;
import com.miverex.utter.ui.adapter.holder.chat.ChangeChatPhotoHolder;
import com.miverex.utter.ui.adapter.holder.chat.ContactChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.DateDividerChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.DocumentChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.GeoChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.MsgDividerChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.PhotoChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.StickerChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.SystemMsgChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.TextChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.VideoChatHolder;
import com.miverex.utter.ui.adapter.holder.chat.VoiceChatHolder;

import java.util.List;

public class ChatAdapter extends AbstractLoadingAdapter {

    /**
     * Held by reference. Positions 0 to size-1 are message rows, and while loading is shown,
     * position size is the loading row.
     */
    private List<ChatListItem> items;
    private Context context;

    @Override
    public RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent, int viewType) {
        return newLoadingHolder(parent, viewType);
    }

    @Override
    public void bindLoadingViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLoadingHolder((AbstractHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder createBasicViewHolder(ViewGroup parent, int viewType) {
        return newChatHolder(parent, viewType);
    }

    @Override
    public void bindBasicViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChatHolder((AbstractHolder) holder, position);
    }

    public ChatAdapter(List<ChatListItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Creates loading holder. Called when {@link #createLoadingViewHolder(ViewGroup, int)}
     */
    public AbstractHolder newLoadingHolder(ViewGroup parent, int viewType) {
        // Built with the stored context, whereas chat holders are built with the parent's context.
        return new LoadingHolder(context);
    }

    /**
     * Bind an item to loading holder. Called when {@link #bindLoadingViewHolder(RecyclerView.ViewHolder, int)}
     */
    public void bindLoadingHolder(AbstractHolder holder, int position) {

    }

    /**
     * Creates chat holder. Called when {@link #createBasicViewHolder(ViewGroup, int)}
     *
     * @see #newLoadingHolder(ViewGroup, int)
     */
    public AbstractHolder newChatHolder(ViewGroup parent, int viewType) {
        // viewType is the value from getBasicItemViewType, which is the row's kind.getType(). The
        // loading type never reaches here, because AbstractLoadingAdapter routes it elsewhere.
        MessageKind kind = MessageKind.fromValue(viewType);
        // Chat holders are created with the RecyclerView's own context, while binding uses the
        // context passed to the constructor.
        Context context = parent.getContext();
        AbstractHolder holder;

        // Kinds without a case of their own fall back to a text holder, so any kind that fromValue
        // returns still gets a row.
        switch (kind) {
            case SYSTEM_MSG:
                holder = new SystemMsgChatHolder(context);
                break;
            // The title-change system message is drawn by the chat-photo-change holder.
            case SYSTEM_CHANGE_TITLE_MSG:
                holder = new ChangeChatPhotoHolder(context);
                break;
            case DATE_DIVIDER:
                holder = new DateDividerChatHolder(context);
                break;
            case NEW_MSG_DIVIDER:
                holder = new MsgDividerChatHolder(context);
                break;
            case MSG_TEXT:
                holder = new TextChatHolder(context);
                break;
            case MSG_VOICE:
                holder = new VoiceChatHolder(context);
                break;
            case MSG_AUDIO:
                holder = new AudioChatHolder(context);
                break;
            case MSG_DOCUMENT:
                holder = new DocumentChatHolder(context);
                break;
            case MSG_GEO:
                holder = new GeoChatHolder(context);
                break;
            case MSG_STICKER:
                holder = new StickerChatHolder(context);
                break;
            case MSG_PHOTO:
                holder = new PhotoChatHolder(context);
                break;
            case MSG_VIDEO:
                holder = new VideoChatHolder(context);
                break;
            case MSG_CONTACT:
                holder = new ContactChatHolder(context);
                break;
            // Forwarded variants map to the same holder classes as their plain counterparts.
            // RecyclerView pools holders by view type number, though, so the two share recycled
            // holders only if their getType values are equal.
            case MSG_FORWARD_TEXT:
                holder = new TextChatHolder(context);
                break;
            case MSG_FORWARD_VOICE:
                holder = new VoiceChatHolder(context);
                break;
            case MSG_FORWARD_AUDIO:
                holder = new AudioChatHolder(context);
                break;
            case MSG_FORWARD_DOCUMENT:
                holder = new DocumentChatHolder(context);
                break;
            case MSG_FORWARD_GEO:
                holder = new GeoChatHolder(context);
                break;
            case MSG_FORWARD_STICKER:
                holder = new StickerChatHolder(context);
                break;
            case MSG_FORWARD_PHOTO:
                holder = new PhotoChatHolder(context);
                break;
            case MSG_FORWARD_VIDEO:
                holder = new VideoChatHolder(context);
                break;
            case MSG_CONTACT_FORWARD:
                holder = new ContactChatHolder(context);
                break;

            case MSG_BOT_DESCRIPTION:
                holder = new BotDescriptionHolder(context);
                break;
            default:
                holder = new TextChatHolder(context);
                break;
        }

        return holder;
    }

    /**
     * Bind an item to chat holder. Called when {@link #bindBasicViewHolder(RecyclerView.ViewHolder, int)}
     *
     * @see #bindLoadingHolder(AbstractHolder, int)
     */
    public void bindChatHolder(AbstractHolder holder, int position) {
        // The holder gets the item and position straight from the list. The loading row never
        // arrives here, because the base class sends that position to bindLoadingHolder.
        holder.bind(items.get(position), position, context);
    }

    @Override
    public int getBasicItemCount() {
        // Counts messages only; the base class adds one for the loading row while it is shown.
        return items.size();
    }

    @Override
    public int getBasicItemViewType(final int position) {
        // Called only for message positions, because the base class answers for the loading
        // position itself; the kind's number returned here is what newChatHolder later decodes.
        ChatListItem item = items.get(position);

        return item.kind.getType();
    }

}
