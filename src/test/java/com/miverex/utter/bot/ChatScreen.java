/*
 * Test helpers that reach a chat screen the way its user does and read what it shows. open() goes
 * through a shared chat-list activity: it waits for the chat's row, taps it, takes the Intent the
 * list started, destroys the previous ChatActivity and builds the new one from that Intent. It
 * then waits for ActiveChatHolder to finish its first history load. The other helpers read that
 * holder's items, newest first, or lay out the chat's RecyclerView to reach a row's holder.
 */
package com.miverex.utter.bot;

import android.app.Service;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatListItem;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat screen as its user reaches it: a tap on its row in the chat list, then its history.
 */
final class ChatScreen {
    /**
     * me is the signed-in user's id; phones counts the users made here so each gets a distinct
     * phone.
     */
    static int me, phones;
    private static ChatListActivity home;
    private static ActivityController<ChatActivity> last;

    private ChatScreen() {
    }

    /** A fresh user; the first one signs in. */
    static int user(String first, String last) {
        int id = Server.addUser(first, last, "155570" + phones++, "");
        // The new user signs in and becomes me only when no one is signed in yet.
        if (Server.me() == 0) Server.signIn(me = id);
        return id;
    }

    static TdApi.MessageText text(String text) {
        TdApi.MessageText m = new TdApi.MessageText();
        m.text = text;
        return m;
    }

    /** Taps the chat's row in the chat list and starts the screen it asks for (closing the last one). */
    static ChatActivity open(String title) {
        // Robolectric gives each test a new Application, so a list activity kept from an earlier
        // test is replaced rather than reused.
        if (home == null || home.getApplication() != RuntimeEnvironment.getApplication()) {
            home = ChatListScreen.open();
            last = null;
        }
        Idle.until("row " + title, () -> ChatListScreen.row(title) != null);
        Idle.settle();
        ChatListScreen.tap(home, title);
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass the Intent it took off the queue back out to
        // this method.
        Idle.until("chat opened", () -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The previous chat is paused, stopped and destroyed before the new one is built, so only
        // one ChatActivity is live.
        if (last != null && !last.get().isDestroyed()) last.pause().stop().destroy();
        last = Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
        Idle.until("history", () -> !ActiveChatHolder.getInstance().isFirstLoad);
        Idle.settle();
        return last.get();
    }

    /** The rows of the open chat, newest first. */
    static List<ChatListItem> rows() {
        // The items are copied while their monitor is held, so callers get a stable list.
        synchronized (ActiveChatHolder.getInstance().items) {
            return new ArrayList<>(ActiveChatHolder.getInstance().items);
        }
    }

    /** The text of the newest row. */
    static String newest() {
        ChatListItem row = rows().get(0);
        // An empty string stands for rows without a message or with non-text content.
        return row.message != null && row.message.message instanceof TdApi.MessageText
                ? ((TdApi.MessageText) row.message.message).text : "";
    }

    static RecyclerView list(ChatActivity chat) {
        return (RecyclerView) chat.findViewById(R.id.a_chat_list);
    }

    /** The holder drawn for the row at this position, scrolled to in a 480x800 list. */
    static RecyclerView.ViewHolder holder(ChatActivity chat, int position) {
        RecyclerView list = list(chat);
        // Two passes are needed because scrollToPosition takes effect on the next layout. The
        // second measure and layout place the requested row, so its holder can be found.
        for (int i = 0; i < 2; i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            list.scrollToPosition(position);
        }
        return list.findViewHolderForAdapterPosition(position);
    }

    static View rowView(ChatActivity chat, int position) {
        return holder(chat, position).itemView;
    }

    static EditText input(ChatActivity chat) {
        return (EditText) chat.findViewById(R.id.a_chat_message_input);
    }

    /** Runs the services the app started (the sticker converter), as the system would; always true. */
    @SuppressWarnings("unchecked")
    static boolean services() {
        Intent i;
        // Drains the queue of started services; each one is built from its component's class name
        // and run through create and startCommand(0, 1).
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService((Class<? extends Service>) Class.forName(i.getComponent().getClassName()), i)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, not its superclasses.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
