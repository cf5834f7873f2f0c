/*
 * Builds chat-list rows from library chat objects. createItem first sets the title, initials and
 * group/bot flags from the chat type. It then adds the date label, a preview of the top message,
 * the unread counter and the read state, and lays the row out last. isValid tests the fields this
 * path reads without null checks. Previews put the sender's name in front of group messages sent
 * by another user. Non-text content is shown as a fixed label.
 */
package com.miverex.utter.bot;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.miverex.emojicon.EmojiconHandler;
import com.miverex.utter.App;
import com.miverex.utter.Dimens;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.ui.view.DialogView;
import com.miverex.utter.util.ChatTitles;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.util.ListType;
import com.miverex.utter.util.StringUtils;

import org.drinkless.td.libcore.telegram.TdApi;

public class ChatItems {

    /**
     * A null in any of the three fields makes the chat unusable here: createItem reads
     * topMessage.date directly and calls getConstructor on the type.
     */
    public static boolean isValid(TdApi.Chat chat) {
        return chat.topMessage != null && chat.type != null &&
                chat.notificationSettings != null;

    }

    /**
     * Order matters: fillChatInfo must set isGroup before getLastMessagePreview reads it.
     * layoutItem runs after every field has been filled.
     */
    public static ChatEntry createItem(TdApi.Chat chat, int muteFor) {
        ChatEntry item = new ChatEntry();
        item.chat = chat;
        fillChatInfo(chat.type, item, muteFor);
        item.date = getChatListTitle(chat.topMessage.date);
        item.message = getLastMessagePreview(item);
        item.messageState = ChatUtils.getUnreadCounter(chat);
        item.sendState = ChatUtils.getReadState(chat, chat.topMessage.id);
        DialogView.layoutItem(item);
        return item;
    }


    /**
     * Only private and group chat types are handled. For any other type, the title, initials and
     * flags are left as ChatEntry sets them.
     */
    private static void fillChatInfo(TdApi.ChatInfo chatInfo, ChatEntry item, int muteFor) {
        switch (chatInfo.getConstructor()) {
            case TdApi.PrivateChatInfo.CONSTRUCTOR: {
                TdApi.PrivateChatInfo privateChatInfo = (TdApi.PrivateChatInfo) chatInfo;

                UserInfo userInfo = AccountManager.getInstance().getUserInfo(privateChatInfo.user);
                // A muteFor of -1 skips the mute update; any other value is stored under the
                // user's id.
                if (muteFor != -1)
                    ChatListController.getInstance().updateMuteFor(Long.valueOf(userInfo.user.id), muteFor);
                item.title = new SpannableString(userInfo.fullName);
                item.initials = userInfo.initials;
                item.isGroup = false;
                // isBot is set only in this branch, from the user's type; the group branch never
                // touches it.
                item.isBot = userInfo.user.type.getConstructor() == TdApi.UserTypeBot.CONSTRUCTOR;
                break;
            }
            case TdApi.GroupChatInfo.CONSTRUCTOR: {
                TdApi.GroupChat chat = ((TdApi.GroupChatInfo) chatInfo).groupChat;
                item.title = new SpannableString(chat.title);
                item.initials = StringUtils.getInitials(chat.title);
                item.isGroup = true;
                // Group rows carry no user status, so any earlier value is cleared.
                item.userStatus = null;
                break;
            }

        }
    }

    public static String getChatListTitle(int date) {
        return ChatTitles.formatDate(date, ListType.CHAT_LIST);
    }

    /**
     * Returns null for any message content type not listed in the switch.
     */
    static Spannable getLastMessagePreview(ChatEntry item) {
        final TdApi.Message message = item.chat.topMessage;
        String fromPerson = "";
        // Only group chats get a sender prefix, and only when someone other than the current user
        // sent the top message. In a private chat, or for one's own message, fromPerson stays
        // empty.
        if (item.isGroup) {
            AccountManager accountManager = AccountManager.getInstance();
            if (accountManager.getCurrentUserId().intValue() != message.fromId) {
                UserInfo userInfo = accountManager.getUserInfo(Integer.valueOf(message.fromId));
                fromPerson = ChatUtils.getUserName(userInfo.user);
            }
        }
        switch (message.message.getConstructor()) {
            case TdApi.MessageText.CONSTRUCTOR:
                //need for emoji
                SpannableStringBuilder temp = new SpannableStringBuilder();
                temp.append(ChatUtils.toSpannable(fromPerson));
                temp.append(StringUtils.prepareText(((TdApi.MessageText) message.message).text));
                // Emoji spans are applied to the combined builder, so the sender prefix and the
                // message text are processed together.
                EmojiconHandler.addEmojis(App.getContext(), temp, Dimens.emojiSize, 0, -1, false);
                return temp;

            case TdApi.MessageAudio.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.audio));
            case TdApi.MessageVoice.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.voice));
            case TdApi.MessagePhoto.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.photo));
            case TdApi.MessageVideo.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.video));
            case TdApi.MessageDocument.CONSTRUCTOR:
                // Documents show their file name instead of a fixed label.
                return ChatUtils.withSender(fromPerson, ((TdApi.MessageDocument) message.message).document.fileName);
            case TdApi.MessageSticker.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.sticker));
            // Service messages from here on get no sender prefix. Their text is the label joined
            // with the title or names the message carries.
            case TdApi.MessageGroupChatCreate.CONSTRUCTOR: {
                TdApi.MessageGroupChatCreate create = (TdApi.MessageGroupChatCreate) message.message;
                return ChatUtils.toSpannable(Fonts.getString(R.string.created_the_group_) + create.title);
            }
            case TdApi.MessageChatAddParticipant.CONSTRUCTOR: {
                TdApi.MessageChatAddParticipant addParticipant = (TdApi.MessageChatAddParticipant) message.message;
                // First and last name are joined by one space, so an empty last name leaves a
                // trailing space after the label.
                return ChatUtils.toSpannable(Fonts.getString(R.string.added_new_user) + addParticipant.user.firstName + " " + addParticipant.user.lastName);
            }
            case TdApi.MessageChatChangeTitle.CONSTRUCTOR: {
                TdApi.MessageChatChangeTitle changeTitle = (TdApi.MessageChatChangeTitle) message.message;
                return ChatUtils.toSpannable(Fonts.getString(R.string.new_group_name) + changeTitle.title);
            }
            case TdApi.MessageChatDeleteParticipant.CONSTRUCTOR: {
                TdApi.MessageChatDeleteParticipant deleteParticipant = (TdApi.MessageChatDeleteParticipant) message.message;
                // Here the names come before the label, unlike the add-participant case.
                return ChatUtils.toSpannable(deleteParticipant.user.firstName + " " + deleteParticipant.user.lastName + Fonts.getString(R.string.left_group));
            }
            case TdApi.MessageContact.CONSTRUCTOR: {
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.contact));
            }
            case TdApi.MessageLocation.CONSTRUCTOR:
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.location));
            case TdApi.MessageWebPage.CONSTRUCTOR: {
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.web_page));
            }
            case TdApi.MessageChatJoinByLink.CONSTRUCTOR: {
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.chat_join_by_link));
            }
            case TdApi.MessageVenue.CONSTRUCTOR: {
                return ChatUtils.withSender(fromPerson, Fonts.getString(R.string.venue));
            }
            case TdApi.MessageUnsupported.CONSTRUCTOR:
                return ChatUtils.toSpannable(Fonts.getString(R.string.unsupported_message));
            case TdApi.MessageChatDeletePhoto.CONSTRUCTOR:
                return ChatUtils.toSpannable(Fonts.getString(R.string.chat_photo_was_deleted));
            case TdApi.MessageChatChangePhoto.CONSTRUCTOR:
                return ChatUtils.toSpannable(Fonts.getString(R.string.chat_photo_was_changed));
            case TdApi.MessageDeleted.CONSTRUCTOR:
                return ChatUtils.toSpannable(Fonts.getString(R.string.message_was_deleted));
        }
        // Reached only for content types that have no case above.
        return null;
    }


}
