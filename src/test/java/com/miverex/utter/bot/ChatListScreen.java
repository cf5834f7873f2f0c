/*
 * Test helpers that read the chat list through ChatListController's chats, in display order, and
 * reach its rows in a ChatListActivity built by Robolectric. titles() is the base: row, tap and
 * avatar all map a title to a position with it. They therefore assume titles are distinct, since
 * indexOf takes the first match. They also assume the row is laid out at that adapter position, or
 * findViewHolderForAdapterPosition returns null.
 */
package com.miverex.utter.bot;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.ui.view.DialogView;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat list as its user sees it: the rows in order, and a tap on one.
 */
final class ChatListScreen {
    private ChatListScreen() {
    }

    static ChatListActivity open() {
        return Robolectric.buildActivity(ChatListActivity.class).setup().get();
    }

    static List<String> titles() {
        List<String> titles = new ArrayList<>();
        // The chats are copied before iterating, so the loop walks a snapshot rather than the
        // controller's live list.
        for (Object o : new ArrayList<>(ChatListController.getInstance().chats)) {
            titles.add(((ChatEntry) o).title.toString());
        }
        return titles;
    }

    static ChatEntry row(String title) {
        int i = titles().indexOf(title);
        // Returns null while no row has the title, which lets callers poll until a row arrives.
        return i < 0 ? null : (ChatEntry) ChatListController.getInstance().chats.get(i);
    }

    static RecyclerView list(ChatListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.a_chat_list_recycler_view);
    }

    /**
     * A finger down and up on the row of the chat with this title.
     */
    static void tap(ChatListActivity activity, String title) {
        RecyclerView.ViewHolder holder = list(activity).findViewHolderForAdapterPosition(titles().indexOf(title));
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t and the point (50, 20) inside the row, and the up
        // comes 50 ms later, so the pair reads as a short press.
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        holder.itemView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
    }

    /**
     * The avatar a row draws.
     */
    static IconDrawable avatar(ChatListActivity activity, String title) {
        View row = list(activity).findViewHolderForAdapterPosition(titles().indexOf(title)).itemView;
        try {
            // avatarDrawable is private to DialogView, so it is read by reflection; a missing
            // field fails the test through AssertionError.
            Field f = DialogView.class.getDeclaredField("avatarDrawable");
            f.setAccessible(true);
            return (IconDrawable) f.get(row);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
