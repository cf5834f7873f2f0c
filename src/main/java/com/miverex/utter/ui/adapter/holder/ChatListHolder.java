/*
 * Shows one chat in the chat list and opens that chat when its row is tapped. The constructor
 * attaches a touch handler that delays a press highlight and sends a completed tap to one of three
 * paths: group chats, bot chats and plain chats. Group and bot paths may first request missing
 * details through the controller or account manager, then load or apply bot data, before openChat
 * starts ChatActivity. The static processing flag is shared by every holder, so only one chat can
 * be opening at a time. It is set on a valid tap and cleared by openChat after a short delay, or
 * by a failure branch.
 */
package com.miverex.utter.ui.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miverex.utter.R;
import com.miverex.utter.bot.ActiveChatHolder;
import com.miverex.utter.bot.AccountManager;
import com.miverex.utter.bot.BotManager;
import com.miverex.utter.bot.ChatListController;
import com.miverex.utter.bot.RequestCallback;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.util.ChatUtils;
import com.miverex.utter.util.Fonts;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.view.DialogView;

import java.util.List;

import org.drinkless.td.libcore.telegram.TdApi;

public class ChatListHolder extends AbstractHolder{

    private static final String TAG = ChatListHolder.class.getSimpleName();

    /**
     * Volatile because request callbacks change it as well as the touch handler; a true value
     * makes every row ignore taps.
     */
    public static volatile boolean processing = false;

    @Override
    public void bind(Object obj, int position, Context context) {
        bindChat((ChatEntry)obj, position, context);
    }

    /**
     * The list is read with the adapter position on each tap, so it must be the same list the
     * adapter shows.
     */
    public ChatListHolder(final Context context, final List<ChatEntry> list, final View.OnTouchListener listener){
        super(new DialogView(context));
        itemView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DialogView.itemHeight));
        itemView.setOnTouchListener(new View.OnTouchListener() {

            private Handler handler = new Handler();
            private boolean pressed;
            // Posted 50 ms after ACTION_DOWN, so a tap shorter than that never shows the
            // highlight.
            private Runnable highlightRunnable = new Runnable() {
                @Override
                public void run() {
                    itemView.setBackgroundColor(0x1A000000);
                }
            };

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // When the outer listener handles the event, the row only drops any pending or
                // shown highlight and skips its own tap handling.
                if(listener != null && listener.onTouch(v, event)){
                    handler.removeCallbacks(highlightRunnable);
                    v.setBackgroundColor(Color.TRANSPARENT);
                }else{
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            // Returning true on DOWN keeps the later MOVE and UP events coming to
                            // this handler.
                            handler.postDelayed(highlightRunnable, 50L);
                            pressed = true;
                            return true;
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacks(highlightRunnable);
                            v.setBackgroundColor(Color.TRANSPARENT);
                            // NO_POSITION means the row is no longer bound to an adapter slot, so
                            // no entry can be read for it.
                            final int pos = getAdapterPosition();
                            // A tap opens a chat only after a DOWN set pressed and while no other
                            // chat is opening.
                            if(pos != RecyclerView.NO_POSITION && pressed && !processing){
                                processing = true;
                                final ChatEntry entry = list.get(pos);

                                //if open group descr
                                if(entry.isGroup && entry.groupFull == null){
                                    // The cast narrows the chat id to int for this request; the
                                    // chat opens only from inside the callback.
                                    ChatListController.getInstance().loadGroupChatFull((int)entry.chat.id, new RequestCallback() {
                                        @Override
                                        public void onResult(TdApi.TLObject object, int requestCode) {
                                            List participants = ChatListController.getInstance().extractParticipants(object, requestCode);
                                            // If groupFull is still null after the request, the
                                            // flag is cleared so the row can be tapped again, and
                                            // no chat opens.
                                            if(entry.groupFull == null){
                                                processing = false;
                                                Fonts.showToast("try later...");
                                            }else if(participants == null || participants.isEmpty()){
                                                openChat(entry, context);
                                            }else {
                                                // The Runnable does nothing, so the chat opens right
                                                // away without waiting for the bot descriptions to
                                                // load.
                                                BotManager.getInstance().loadBotDescriptions(participants, entry, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //nothing do
                                                    }
                                                });
                                                openChat(entry, context);
                                            }
                                        }
                                    });
                                    // Returns before the cancel cases, so pressed stays true and
                                    // the background is already cleared.
                                    return true;
                                }else if(entry.isGroup){
                                    // Index 0 holds the member count as an Integer and index 1
                                    // holds the member list; the count is stored on the entry
                                    // before the chat opens.
                                    Object[] participants = ChatUtils.parseGroupFull(entry.groupFull);
                                    entry.memberCount = (Integer) participants[0];
                                    List members = (List) participants[1];
                                    if(members == null || members.isEmpty()){
                                        openChat(entry, context);
                                    }else {
                                        BotManager.getInstance().loadBotDescriptions(members, entry, new Runnable() {
                                            @Override
                                            public void run() {
                                                //nothing do
                                            }
                                        });
                                        openChat(entry, context);
                                    }
                                }else if(entry.isBot){
                                    // Bot data needs a user record: if the manager asks for full
                                    // info it is requested first, otherwise the cached user info
                                    // is used.
                                    if(BotManager.getInstance().needsFullInfo((int) entry.chat.id)){
                                        AccountManager.getInstance().requestUserFull((int) entry.chat.id, new RequestCallback() {
                                            @Override
                                            public void onResult(TdApi.TLObject object, int requestCode) {
                                                // Only a UserFull reply goes on to open the chat;
                                                // any other reply clears the flag so the row can be
                                                // tapped again.
                                                switch (object.getConstructor()) {
                                                    case TdApi.UserFull.CONSTRUCTOR: {
                                                        TdApi.UserFull userFull = (TdApi.UserFull) object;
                                                        UserInfo userInfo = AccountManager.getInstance().toUserInfo(userFull);

                                                        BotManager.getInstance().applyBot(userInfo, entry);

                                                        openChat(entry, context);

                                                        break;
                                                    }
                                                    default:
                                                        processing = false;
                                                }
                                            }
                                        });
                                    }else{
                                        UserInfo uInfo = AccountManager.getInstance().getUserInfo(entry.chat.id);
                                        BotManager.getInstance().applyBot(uInfo, entry);
                                        openChat(entry, context);
                                    }
                                }else{
                                    openChat(entry, context);
                                }
                            }
                        // ACTION_UP has no break and falls through here, so a finished tap also
                        // clears the highlight and pressed.
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_OUTSIDE:
                            handler.removeCallbacks(highlightRunnable);
                            v.setBackgroundColor(Color.TRANSPARENT);
                            pressed = false;
                            break;
                        default:
                            // Other actions, such as ACTION_MOVE, are consumed and leave pressed
                            // and the highlight as they are.
                            return true;
                    }
                }
                return true;
            }
        });
    }

    /**
     * The context must be an Activity, because it is cast to one to set the transition animation.
     */
    public void openChat(final ChatEntry entry, final Context context){
        // The work is posted to the UI thread because openChat is called from request callbacks as
        // well as from the touch handler.
        Fonts.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Bundle extras = new Bundle();

                extras.putBoolean("isGroup", entry.isGroup);
                extras.putBoolean("isMuted", ChatUtils.isMuted(entry));
                // isLeave is set only for group chat types; for other chats the extra is left out
                // of the bundle.
                if(entry.chat.type.getConstructor() == TdApi.GroupChatInfo.CONSTRUCTOR){
                    TdApi.GroupChatInfo groupChatInfo = (TdApi.GroupChatInfo) entry.chat.type;
                    extras.putBoolean("isLeave", groupChatInfo.groupChat.left);
                }

                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtras(extras);

                // The active chat is recorded before the activity starts, so ChatActivity can read
                // it when it opens.
                ActiveChatHolder.getInstance().setActiveChat(0, entry.chat.id, entry, true, true);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

                // Keeping the flag set for 200 ms after the start blocks a second tap from opening
                // another chat during the transition.
                Fonts.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processing = false;
                    }
                }, 200);
            }
        });
    }

    public void bindChat(ChatEntry entry, int position, Context context){
        ((DialogView)itemView).bindItem(entry, position, context);
    }
}
