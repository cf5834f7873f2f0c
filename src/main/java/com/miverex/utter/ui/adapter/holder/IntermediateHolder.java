/*
 * Shows one chat as a row in the chat picker of IntermediateActivity and, on tap, opens that chat
 * in ChatActivity. Before opening, it loads whatever the tap needs: full group info and bot
 * descriptions for groups, or full user info for bots. openChat then sets the active chat and
 * queues the pending IntentState action (add a bot, forward the selected messages, or send a
 * contact) to run once the chat is ready. The static busy flag is shared by all holders and blocks
 * any second tap until an open finishes or a load fails.
 */
package com.miverex.utter.ui.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.miverex.utter.R;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.AppManager;
import com.miverex.utter.bot.BotManager;
import com.miverex.utter.bot.IntentState;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.bot.SelectionManager;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.data.SharedAudioItem;
import com.miverex.utter.model.SharedMediaItem;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.ui.view.DialogView;

import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class IntermediateHolder extends AbstractHolder {
    static final String TAG = ChatListHolder.class.getSimpleName();
    /**
     * Set on an accepted tap and cleared either 200 ms after ChatActivity starts or when a load
     * fails, so only one chat open runs at a time across every row.
     */
    public static volatile boolean busy = false;

    @Override
    public void bind(final Object t, int p, final Context context) {
        final ChatEntry chatEntry = (ChatEntry) t;
        bindDialog(chatEntry, p, context);
    }

    /**
     * items must be the same list the adapter binds, because the tap handler looks up the entry by
     * this holder's position in it.
     */
    public IntermediateHolder(final Context context, final List<?> items){
        super(new DialogView(context));
        itemView.setLayoutParams(
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DialogView.itemHeight));

        // Handles touches by hand so the row can show a delayed pressed highlight and route the
        // tap through the loading steps below.
        itemView.setOnTouchListener(new View.OnTouchListener() {
            // True only between ACTION_DOWN and the end of the gesture, so an UP without a
            // matching DOWN is ignored.
            private boolean pressed;
            private Handler handler = new Handler();
            private Runnable highlightRunnable = new Runnable() {
                @Override
                public void run() {
                    // pressed-state highlight
                    itemView.setBackgroundColor(0x1A000000);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The highlight appears only if the finger stays down for 50 ms. Returning
                        // true claims the gesture so the MOVE and UP events come here.
                        handler.postDelayed(highlightRunnable, 50);
                        pressed = true;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        return true;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(highlightRunnable);
                        v.setBackgroundColor(Color.TRANSPARENT);
                        // The tap is accepted only if DOWN was seen here and no other open is
                        // running. busy is set before any async request so repeated taps during
                        // loading do nothing.
                        if (pressed && !busy) {
                            busy = true;
                            int position = getPosition();
                            final ChatEntry chatEntry = ((ChatEntry) items.get(position));
                            // A group whose full info has not been loaded is fetched first.
                            // parseGroupFull is expected to fill chatEntry.groupFull; if it is
                            // still null, busy is cleared and a toast asks the user to try again.
                            if (chatEntry.isGroup && chatEntry.groupFull == null) {
                                IntentState.getInstance().loadGroupFull((int) chatEntry.chat.id, new RequestCallback() {
                                    @Override
                                    public void onResult(TdApi.TLObject result, int requestId) {
                                        List<UserInfo> uis = IntentState.getInstance().parseGroupFull(result,
                                                requestId, chatEntry);
                                        if (chatEntry.groupFull == null) {
                                            busy = false;
                                            Fonts.showToast("try later...");
                                        } else if (uis == null || uis.isEmpty()) {
                                            openChat(chatEntry, context);
                                        } else {
                                            // Bot descriptions load with an empty completion, and
                                            // the chat opens at once without waiting for them.
                                            BotManager.getInstance().loadBotDescriptions(uis, chatEntry, new Runnable() {
                                                @Override
                                                public void run() {
                                                    // nothing to do after applying
                                                }
                                            });
                                            openChat(chatEntry, context);
                                        }
                                    }
                                });
                                // Returns before the shared reset at the end. The highlight was
                                // already cleared above, and busy stays set until the request
                                // answers.
                                return true;
                            } else if (chatEntry.isGroup) {
                                // extractBots returns a two-item array: index 0 is the member
                                // count as an Integer, and index 1 is the list of bot UserInfo.
                                Object[] g = ChatUtils.extractBots(chatEntry.groupFull);
                                chatEntry.memberCount = (Integer) g[0];
                                List<UserInfo> uis = (List<UserInfo>) g[1];
                                if (uis == null || uis.isEmpty()) {
                                    openChat(chatEntry, context);
                                } else {
                                    BotManager.getInstance().loadBotDescriptions(uis, chatEntry, new Runnable() {
                                        @Override
                                        public void run() {
                                            // nothing to do after applying
                                        }
                                    });
                                    openChat(chatEntry, context);
                                }
                            } else if (chatEntry.isBot) {
                                // Only a UserFull reply applies the bot and opens the chat. Any
                                // other reply only clears busy, so the row can be tapped again.
                                if (BotManager.getInstance().needsFullInfo((int) chatEntry.chat.id)) {
                                    AccountManager.getInstance().requestUserFull((int) chatEntry.chat.id, new RequestCallback() {
                                        @Override
                                        public void onResult(TdApi.TLObject object, int requestId) {
                                            switch (object.getConstructor()) {
                                                case TdApi.UserFull.CONSTRUCTOR:
                                                    TdApi.UserFull uf = (TdApi.UserFull) object;
                                                    UserInfo ui = AccountManager.getInstance().toUserInfo(uf);
                                                    BotManager.getInstance().applyBot(ui, chatEntry);
                                                    openChat(chatEntry, context);
                                                    break;
                                                default:
                                                    busy = false;
                                            }
                                        }
                                    });
                                } else {
                                    // The bot's cached UserInfo is enough here, so the chat opens
                                    // at once.
                                    BotManager.getInstance().applyBot(AccountManager.getInstance()
                                            .getUserInfo(chatEntry.chat.id), chatEntry);
                                    openChat(chatEntry, context);
                                }
                            } else {
                                // Plain chats need no extra data.
                                openChat(chatEntry, context);
                            }
                        }
                        break;
                    // Falls through to the shared reset, which removes the pending highlight and
                    // clears pressed.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                        break;
                    default:
                        // Other actions are consumed and leave the pressed state unchanged.
                        return true;
                }
                handler.removeCallbacks(highlightRunnable);
                v.setBackgroundColor(Color.TRANSPARENT);
                pressed = false;
                return true;
            }
        });
    }

    /**
     * Runs on the UI thread because it is also called from request callbacks. It starts the
     * activity and finishes the picker, so context must be an IntermediateActivity.
     */
    public void openChat(final ChatEntry chatEntry, final Context context) {
        Fonts.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Bundle b = new Bundle();
                b.putBoolean("isGroup", chatEntry.isGroup);
                b.putBoolean("isMuted", ChatUtils.isMuted(chatEntry));

                // isLeave is added only when the chat type is a group, and it carries whether the
                // user has left it.
                if (chatEntry.chat.type.getConstructor()
                        == TdApi.GroupChatInfo.CONSTRUCTOR) {
                    b.putBoolean("isLeave", ((TdApi.GroupChatInfo)
                            chatEntry.chat.type).groupChat.left);
                }
                final Intent i = new Intent(context, ChatActivity.class);
                i.putExtras(b);

                // The previous chat's state is cleared and the new active chat is set before
                // ChatActivity starts, so the queued runWhenReady tasks attach to this chat.
                ActiveChatHolder.getInstance().reset();
                AppManager.getInstance().prepareForChat();
                ActiveChatHolder.getInstance().setActiveChat(0, chatEntry.chat.id, chatEntry, true, true);

                final IntentState intentState = IntentState.getInstance();
                final IntermediateActivity.Action action = IntentState.getInstance().action;
                // The switch has no default, so any other action only opens the chat.
                if (action != null) {
                    final Long chatId = chatEntry.chat.id;
                    switch (action) {
                        case ADD_BOT:
                            // The bot id is read now rather than inside the task, so later changes
                            // to IntentState do not affect this add.
                            final Integer adminId = IntentState.getInstance().botId;
                            ActiveChatHolder.getInstance().runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    BotManager botManager = BotManager.getInstance();
                                    botManager.setChatId(chatId);
                                    botManager.setAddingBot(true);
                                    botManager.addBot(chatId, adminId);
                                }
                            });
                            break;
                        case FORWARD_MSGES:
                            // prepareForward runs now on the UI thread. The forwarding itself
                            // waits for the chat and then runs on the general pool.
                            SelectionManager.getInstance().prepareForward();
                            ActiveChatHolder.getInstance().runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    ThreadPools.postToGeneralPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            SelectionManager selectionManager = SelectionManager.getInstance();
                                            ActiveChatHolder chatHolder = ActiveChatHolder.getInstance();

                                                    // Selected messages win over selected forwards; only
                                                    // one of the two sets is sent. Either way the ids
                                                    // follow SparseArray key order, so keys 9 and 5 give
                                                    // ids in the order of key 5 first, then key 9.
                                                    if (selectionManager.getSelectedMessages().size() > 0) {
                                                        SparseArray<SharedMediaItem> selected = selectionManager.getSelectedMessages();
                                                        int[] messageIds = new int[selected.size()];
                                                        long chatId = 0;
                                                        for (int i = 0; i < selected.size(); i++) {
                                                            SharedMediaItem ms
                                                                    = selected.get(selected.keyAt(i));
                                                            messageIds[i] = ms.message.id;
                                                            // The source chat id comes from the first item only,
                                                            // so every selected message is forwarded as if it
                                                            // came from that chat.
                                                            if (i == 0) {
                                                                chatId = ms.message.chatId;
                                                            }
                                                        }
                                                        chatHolder.forwardMessages(messageIds, chatId);
                                                        // The selection is emptied after forwarding so the
                                                        // same messages are not sent again.
                                                        selected.clear();
                                                    } else if (selectionManager.getSelectedForwards().size() > 0) {
                                                        SparseArray<SharedAudioItem> selected = selectionManager.getSelectedForwards();
                                                        int[] messageIds = new int[selected.size()];
                                                        long chatId = 0;
                                                        for (int i = 0; i < selected.size(); i++) {
                                                            SharedAudioItem ms
                                                                    = selected.get(selected.keyAt(i));
                                                            messageIds[i] = ms.message.id;
                                                            if (i == 0) {
                                                                chatId = ms.message.chatId;
                                                            }
                                                        }
                                                        chatHolder.forwardMessages(messageIds, chatId);
                                                        selected.clear();
                                                    }
                                        }
                                    });
                                }
                            });
                            break;
                        case SHARED_CONTACT:
                            // The contact user id is read now, before the chat is ready.
                            final Integer userId = intentState.contactUserId;
                            final ActiveChatHolder manager = ActiveChatHolder.getInstance();
                            manager.runWhenReady(new Runnable() {
                                @Override
                                public void run() {
                                    // Any failure, such as user info missing for that id, is
                                    // logged locally and to Crashlytics instead of crashing the
                                    // task.
                                    try {
                                        UserInfo userInfo = AccountManager.getInstance().getUserInfo(userId);
                                        manager.sendMessage(manager.createContact(userInfo.user.firstName,
                                                userInfo.user.lastName,
                                                userInfo.user.phoneNumber,
                                                userInfo.user.id));
                                    } catch (Exception e) {
                                        Log.e(TAG, "SHARED_CONTACT", e);
                                        Crashlytics.logException(e);
                                    }
                                }
                            });
                    }
                }
                // ChatActivity starts, the picker closes, and the slide animation replaces the
                // default transition.
                context.startActivity(i);
                ((IntermediateActivity) context).closeScreen();
                ((IntermediateActivity) context)
                        .overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                // busy is cleared 200 ms later, so taps during the screen switch are still
                // ignored.
                Fonts.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        busy = false;
                    }
                }, 200);
            }
        });
    }

    /**
     * Puts the entry's data into the DialogView that serves as this holder's item view.
     */
    public void bindDialog(ChatEntry dialog, int p, Context c){
        ((DialogView) itemView).bindItem(dialog, p, c);
    }
}
