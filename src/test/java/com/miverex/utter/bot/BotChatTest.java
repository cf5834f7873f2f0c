/*
 * Robolectric tests of bot chats driven through the fake Server: a description card and START
 * button on first open, the command list under the "/" button, and reply keyboards that are shown,
 * used, hidden, forced back and kept to their own chat. Both tests share the static user and bot
 * made by signIn, so either can run first. Server replies arrive asynchronously, so each check
 * that depends on them waits with Idle.until rather than asserting at once.
 */
package com.miverex.utter.bot;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.adapter.holder.chat.BotDescriptionHolder;
import com.miverex.utter.ui.component.BotKeyboardPopup;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BotChatTest {
    /**
     * 0 means signIn has not created the user and bot yet.
     */
    static int me, helper;

    /** Ann, with the Helper bot in her chat list before she ever opened it. */
    static void signIn() {
        // The guard keeps a second test from adding another Ann and another Helper.
        if (me == 0) {
            me = ChatScreen.user("Ann", "Lee");
            // The first test later expects exactly two commands, /start and /help.
            helper = Server.addBot("Helper", "helperbot", "I can help you", "start", "Begin", "help", "Show help");
            Server.addChat(me, helper);
        }
    }

    /** A finger down and up on a row of the list. */
    static void tap(RecyclerView list, View row) {
        // Both events use one point 5 px inside the row, in list coordinates, with only 50 ms
        // between down and up so it reads as a tap.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, row.getTop() + 5, 0));
    }

    /**
     * A bot opened for the first time shows its "what this bot can do" card and a START button in place
     * of the input; START sends /start; the "/" button lists the bot's commands, and a tapped one is sent.
     */
    @Test
    public void j25_firstOpeningStartAndCommands() {
        signIn();
        ChatActivity chat = ChatScreen.open("Helper");
        // Only the description card: no messages exist yet.
        assertEquals(1, ChatScreen.rows().size());
        BotDescriptionHolder card = (BotDescriptionHolder) ChatScreen.holder(chat, 0);
        assertEquals("What can this bot do?", card.titleView.getText().toString());
        assertEquals("I can help you", card.descriptionView.getText().toString());
        View input = chat.findViewById(R.id.a_chat_input_panel);
        // The input is hidden asynchronously, so the check waits.
        Idle.until("START", () -> input.getVisibility() == View.GONE);
        ViewGroup bottom = (ViewGroup) chat.findViewById(R.id.a_chat_bottom_layout);
        // START is the last child of the bottom layout; its first child is the label.
        ViewGroup start = (ViewGroup) bottom.getChildAt(bottom.getChildCount() - 1);
        assertEquals("START", ((TextView) start.getChildAt(0)).getText().toString());
        start.performClick();
        // START shows the input at once, before any server reply.
        assertEquals(View.VISIBLE, input.getVisibility());
        Idle.until("/start sent", () -> ChatScreen.newest().equals("/start"));

        View slash = chat.findViewById(R.id.a_chat_commands_button);
        assertEquals(View.VISIBLE, slash.getVisibility());
        slash.performClick();
        assertEquals("/", ChatScreen.input(chat).getText().toString());
        PopupWindow popup = ChatScreen.field(chat, "commandsPopup");
        assertTrue(popup.isShowing());
        RecyclerView commands = (RecyclerView) popup.getContentView();
        Idle.until("commands", () -> commands.getChildCount() == 2);
        // Child 1 is the second command row; its second child holds the command text.
        assertEquals("/help", ((TextView) ((ViewGroup) commands.getChildAt(1)).getChildAt(1)).getText().toString());
        // The expected count after /help adds exactly one row.
        int rows = ChatScreen.rows().size() + 1;
        tap(commands, commands.getChildAt(1));
        // A command sent from the list carries the bot's username, so it arrives as
        // "/help@helperbot".
        Idle.until("/help sent", () -> ChatScreen.newest().equals("/help@helperbot"));
        assertEquals("", ChatScreen.input(chat).getText().toString());
        assertFalse(popup.isShowing());
        // Settling then recounting shows the command was not sent twice; the second "/" click must
        // add no row either.
        Idle.settle();
        assertEquals(rows, ChatScreen.rows().size());
        slash.performClick();
        Idle.settle();
        assertEquals(rows, ChatScreen.rows().size());
    }

    /**
     * Reply keyboard: a bot's keyboard opens in place of the soft one, its key sends the key's text and,
     * one-time, puts it away (the keyboard button brings it back); a hide markup takes it away, a personal
     * force reply opens it again; a bot without commands has no "/" button; another chat has no keyboard.
     */
    @Test
    public void replyKeyboardShowHideForceReplyOneTime() {
        signIn();
        int quiz = Server.addBot("Quiz", "quizbot", "Asks");
        TdApi.ReplyMarkupShowKeyboard keys = new TdApi.ReplyMarkupShowKeyboard();
        // Two rows, Yes/No and Later; oneTime makes the keyboard close after one key.
        keys.rows = new String[][]{{"Yes", "No"}, {"Later"}};
        keys.oneTime = true;
        Server.send(quiz, me, ChatScreen.text("Ready?"), keys);
        ChatActivity chat = ChatScreen.open("Quiz");
        BotKeyboardPopup popup = ChatScreen.field(chat, "botKeyboardPopup");
        View show = chat.findViewById(R.id.a_chat_bot_keyboard_show), hide = chat.findViewById(R.id.a_chat_bot_keyboard_hide);
        Idle.until("keyboard", popup::isShowing);
        assertEquals(View.VISIBLE, hide.getVisibility());
        TableLayout table = (TableLayout) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // Two TableRows match the two rows of the markup; the next line taps "No", row 0 column 1.
        assertEquals(2, table.getChildCount());
        ((TableRow) table.getChildAt(0)).getChildAt(1).performClick();
        Idle.until("No sent", () -> ChatScreen.newest().equals("No"));
        // oneTime closed the keyboard, and the show button now offers it back.
        assertFalse(popup.isShowing());
        assertEquals(View.VISIBLE, show.getVisibility());
        show.performClick();
        assertTrue(popup.isShowing());

        TdApi.ReplyMarkupHideKeyboard away = new TdApi.ReplyMarkupHideKeyboard();
        away.personal = true;
        Server.send(quiz, me, ChatScreen.text("Bye"), away);
        // A hide markup closes the popup, removes the show button and brings back the attach
        // button.
        Idle.until("hidden", () -> !popup.isShowing() && show.getVisibility() == View.GONE
                && chat.findViewById(R.id.a_chat_attach_button).getVisibility() == View.VISIBLE);
        TdApi.ReplyMarkupForceReply force = new TdApi.ReplyMarkupForceReply();
        force.personal = true;
        Server.send(quiz, me, ChatScreen.text("Name?"), force);
        // A force reply reopens the keyboard with the hide button shown.
        Idle.until("force reply", () -> popup.isShowing() && hide.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chat.findViewById(R.id.a_chat_commands_button).getVisibility());

        Server.sendText(ChatScreen.user("Kim", "Lo"), me, "Hi");
        ChatActivity other = ChatScreen.open("Kim Lo");
        // BotManager's single keyboard view is emptied when a chat without a bot keyboard opens,
        // and that chat shows no hide button.
        assertEquals(0, ((ViewGroup) BotManager.getInstance().getKeyboardView()).getChildCount());
        assertEquals(View.GONE, other.findViewById(R.id.a_chat_bot_keyboard_hide).getVisibility());
    }
}
