/*
 * Tests the chat's emoji popup and its sticker page under Robolectric, reaching private fields
 * through ChatScreen.field and popup views through the emojicon ids. open sets up the shared user
 * and two sticker sets once, then opens a chat with a new sender. pager, tabs and page find the
 * ViewPager, the tab strip and the current page's grid inside the popup's content view. The @After
 * step waits until ChatScreen.services() holds and the StickerImageLoader queue has stopped, so
 * conversions started by one test do not run on into the next.
 */
package com.miverex.utter.bot;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.miverex.emojicon.EmojiPopup;
import com.miverex.emojicon.Ids;
import com.miverex.emojicon.SlidingTabLayout;
import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.StickerItem;
import com.miverex.utter.ui.activity.ChatActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmojiKeyboardTest {
    /** Ann with two sticker sets, before the app first asks for them; a chat with someone who wrote. */
    static ChatActivity open(String first) {
        // ChatScreen.me stays nonzero after the first call, so the user and both sticker sets are
        // added only once however many tests call open; later calls only add a sender.
        if (ChatScreen.me == 0) {
            ChatScreen.user("Ann", "Lee");
            Server.addStickerSet("Cats", new String[]{"A", "B", "C"}, new byte[][]{{1}, {2}, {3}});
            Server.addStickerSet("Dogs", new String[]{"D", "E"}, new byte[][]{{4}, {5}});
        }
        // The sender writes to the user first, so the chat exists and ChatScreen.open can find it
        // by the title first plus " Ode".
        Server.sendText(ChatScreen.user(first, "Ode"), ChatScreen.me, "Hi");
        return ChatScreen.open(first + " Ode");
    }

    /** The sticker conversions the keyboard started are run to their end, as the system would. */
    @After
    public void finishConversions() {
        // queueRunning is read with get on every poll, so the wait ends only when the loader's
        // queue reports it has stopped.
        Idle.until("conversions", () -> ChatScreen.services() && !StickerImageLoader.getInstance().queueRunning.get());
    }

    static EmojiPopup popup(ChatActivity chat) {
        return ChatScreen.field(chat, "emojiPopup");
    }

    static ViewPager pager(EmojiPopup popup) {
        return (ViewPager) popup.getContentView().findViewById(Ids.emojis_pager);
    }

    /** The tabs of the strip: one per page, then backspace. */
    static ViewGroup tabs(EmojiPopup popup) {
        // The SlidingTabLayout's first child holds the tab views, so tab i is child i of the group
        // returned.
        return (ViewGroup) ((SlidingTabLayout) popup.getContentView().findViewById(Ids.sliding_tabs)).getChildAt(0);
    }

    /** The grid of the page now selected. */
    static GridView page(EmojiPopup popup) {
        ViewPager pager = pager(popup);
        // The adapter's private pages array holds one view per page; the entry at the current item
        // is cast to GridView, so this fails if the selected page is not a grid.
        return (GridView) ChatScreen.<View[]>field(pager.getAdapter(), "pages")[pager.getCurrentItem()];
    }

    static void pick(GridView grid, int position) {
        // getView with a null convertView builds a fresh cell, which is passed as the clicked
        // view; position is used both as the position and as the id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Down time equals event time, and the touch lands at (5, 5) with no meta state; the event
        // goes straight to the view, not through its parent.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /**
     * The smiley button opens the emoji keyboard (the button then shows the keyboard icon) and closes it;
     * a picked emoji goes in at the cursor; backspace deletes once, then repeats while held; a tab shows its
     * page; a picked emoji heads the recent page (once), also on the next opening of a chat; Back closes the
     * keyboard first.
     */
    @Test
    public void j23_emojiKeyboard() {
        ChatActivity chat = open("Hal");
        ImageView button = (ImageView) chat.findViewById(R.id.a_chat_emoji_button);
        button.performClick();
        EmojiPopup popup = popup(chat);
        assertTrue(popup.isShowing());
        assertEquals(R.mipmap.ic_keyboard, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A first opening lands on page 1, not on the recent page 0.
        assertEquals(1, pager(popup).getCurrentItem());

        EditText input = ChatScreen.input(chat);
        input.setText("ab");
        // With the cursor after "a", both picks of the first emoji go in, in order, between "a"
        // and "b".
        input.setSelection(1);
        pick(page(popup), 0);
        pick(page(popup), 0);
        String smile = new String(Character.toChars(0x1f600));
        assertEquals("a" + smile + smile + "b", input.getText().toString());

        input.setText("abcdefghij");
        input.setSelection(10);
        // Index 7 is taken to be the backspace tab that follows the page tabs.
        View backspace = tabs(popup).getChildAt(7);
        touch(backspace, MotionEvent.ACTION_DOWN);
        // ACTION_DOWN alone removes one character: ten letters become nine.
        assertEquals("abcdefghi", input.getText().toString());
        // Holding for 1120 ms and then idling 500 ms after release must remove three more
        // characters, leaving six; the count follows from the popup's repeat timing, so changing
        // that timing changes the expected "abcdef".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1120));
        touch(backspace, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("abcdef", input.getText().toString());

        tabs(popup).getChildAt(0).performClick();
        assertEquals(0, pager(popup).getCurrentItem());
        // The recent page holds exactly one item: the emoji picked twice above is listed once.
        assertEquals(1, page(popup).getAdapter().getCount());
        assertEquals(0x1f600, page(popup).getAdapter().getItem(0));
        tabs(popup).getChildAt(2).performClick();
        assertEquals(2, pager(popup).getCurrentItem());
        assertTrue(tabs(popup).getChildAt(2).isSelected());

        chat.onBackPressed();
        // Back with the keyboard open closes only the popup; the chat must not finish.
        assertFalse(popup.isShowing() || chat.isFinishing());
        button.performClick();
        // Two clicks open and then close the popup, after which the button shows the smiley icon
        // again.
        button.performClick();
        assertFalse(popup.isShowing());
        assertEquals(R.mipmap.ic_smiles, shadowOf(button.getDrawable()).getCreatedFromResId());

        // A new chat activity; this time its popup opens on the recent page 0 rather than page 1,
        // and the emoji picked earlier is still first there.
        ChatActivity again = ChatScreen.open("Hal Ode");
        assertFalse(again.isFinishing());
        again.findViewById(R.id.a_chat_emoji_button).performClick();
        assertEquals(0, pager(popup(again)).getCurrentItem());
        assertEquals(0x1f600, page(popup(again)).getAdapter().getItem(0));
    }

    /**
     * The sticker page holds the user's sets, one tab each in the strip (after the two fixed ones), their
     * thumbnails downloaded; a set's tab scrolls the grid to it; a tapped sticker is sent and heads the recent
     * block (once, however often it is sent), which is kept for the next run of the app.
     */
    @Test
    public void j24_stickers() throws Exception {
        ChatActivity chat = open("Ivy");
        // Four sections, matching the four strip entries checked below, show that both sets have
        // arrived before the keyboard opens.
        Idle.until("sticker sets", () -> StickerStore.getInstance().getSections().size() == 4);
        chat.findViewById(R.id.a_chat_emoji_button).performClick();
        EmojiPopup popup = popup(chat);
        // Tab 6 is the sticker page's tab.
        tabs(popup).getChildAt(6).performClick();
        RecyclerView strip = (RecyclerView) popup.getContentView().findViewById(Ids.sticker_micro_thumb_list);
        assertEquals(4, strip.getAdapter().getItemCount());
        GridView grid = StickerStore.getInstance().getGridView();
        // Grid position 0 holds the first set's first sticker, whose emoji is A.
        TdApi.Sticker cat = (TdApi.Sticker) grid.getAdapter().getItem(0);
        assertEquals("A", cat.emoji);
        // The first cell's private drawable field becomes non-null once its thumbnail has loaded.
        Idle.until("thumbnail", () -> ChatScreen.services() && grid.getChildCount() > 0 && ChatScreen.field(grid.getChildAt(0), "drawable") != null);
        Idle.until("strip laid out", () -> strip.findViewHolderForAdapterPosition(3) != null);
        // Strip position 3 is the second set; clicking it must select the grid position of that
        // set's first sticker.
        strip.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Section 3 is read as the second set's entry; its position field is the grid index the
        // click should select.
        int dogs = ((StickerItem) StickerStore.getInstance().getSections().get(3)).position;
        assertEquals("D", StickerStore.getInstance().getSticker(dogs).emoji);
        assertEquals(dogs, grid.getSelectedItemPosition());

        pick(grid, 0);
        pick(grid, 0);
        Idle.until("stickers sent", () -> ChatScreen.rows().size() == 4);
        // Row 0 is the newest message, here a sticker; the fully qualified chat StickerItem is
        // needed because model.StickerItem is imported.
        assertTrue(ChatScreen.rows().get(0) instanceof com.miverex.utter.model.chat.StickerItem);
        chat.findViewById(R.id.a_chat_emoji_button).performClick();
        assertTrue(StickerStore.getInstance().getSticker(0).isRecent);
        // Entry 0 is the recent sticker and entry 1 has a null sticker, so the recent block holds
        // the sticker once despite two sends.
        assertTrue(StickerStore.getInstance().getSticker(1).sticker == null);

        // Setting both singletons' static instance fields to null makes the next getInstance calls
        // build fresh objects, as on a new run, so the recent sticker below must come from what
        // was stored.
        for (Class<?> c : new Class<?>[]{StickerStore.class, RecentStickers.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        ChatScreen.open("Ivy Ode");
        Idle.until("recent first", () -> StickerStore.getInstance().getSections().size() == 4);
        TdApi.Sticker recent = StickerStore.getInstance().getSticker(0);
        assertTrue(recent.isRecent);
        // The id matches the first sticker, picked before the reset.
        assertEquals(cat.sticker.id, recent.sticker.id);
    }
}
