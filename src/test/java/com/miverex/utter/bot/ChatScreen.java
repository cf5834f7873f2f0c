package com.miverex.utter.bot;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as its user reaches it: a tap on its row in the chat list, then its history.
 */
final class ChatScreen {
    private static ChatListActivity home;
    private static ActivityController<ChatActivity> last;

    private ChatScreen() {
    }

    static ChatActivity open(String title) {
        if (home == null) {
            home = ChatListScreen.open();
        }
        Idle.until("row " + title, () -> ChatListScreen.row(title) != null);
        Idle.settle();
        ChatListScreen.tap(home, title);
        Intent[] next = new Intent[1];
        Idle.until("chat opened", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        if (last != null && !last.get().isDestroyed()) {
            last.pause().stop().destroy();
        }
        last = Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
        ChatActivity chat = last.get();
        Idle.until("history", () -> !ActiveChatHolder.getInstance().isFirstLoad);
        Idle.settle();
        return chat;
    }

    /** The rows of the open chat, newest first. */
    static List<ChatListItem> rows() {
        synchronized (ActiveChatHolder.getInstance().items) {
            return new ArrayList<>(ActiveChatHolder.getInstance().items);
        }
    }

    static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.a_chat_list);
    }

    /** The view drawn for the row at this position, laid out in a 480x800 list. */
    static View rowView(ChatActivity chat, int position) {
        RecyclerView list = list(chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static EditText input(ChatActivity chat) {
        return (EditText) chat.findViewById(R.id.a_chat_message_input);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
