/*
 * Seeds a signed-in user with a private chat, a bot chat and a group through Server, opens the
 * chat list, and checks how tapping rows starts ChatActivity. Each check goes through opened,
 * which waits for a start, consumes it and checks that ActiveChatHolder was filled, so the queue
 * is empty before the next tap. The checks run in order: a fast double tap first, then a group
 * that needs its full info, then a bot.
 */
package com.miverex.utter.bot;

import android.content.Intent;
import android.os.Looper;

import com.miverex.utter.Idle;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.model.UserInfo;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.miverex.utter.bot.ChatListScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {
    /**
     * A tap on a row opens ChatActivity on that chat: a private one at once, a group once its full info is
     * loaded, a bot once its description is; a second tap while one opens does nothing.
     */
    @Test
    public void j13_tapOnARowOpensItsChat() {
        int me = Server.addUser("Ann", "Lee", "15555001", "");
        Server.signIn(me);
        int bob = Server.addUser("Bob", "Stone", "", "");
        int bot = Server.addBot("Helper", "helperbot", "I can help", "start", "Begin");
        Server.sendText(bob, me, "Hi");
        Server.addChat(me, bot);
        long club = Server.addGroup(bob, "Club", me);
        ChatListActivity activity = ChatListScreen.open();
        // Three rows: Bob's chat from his message, the bot chat from addChat, and the Club group
        // that Bob created with Ann in it.
        Idle.until("rows", () -> ChatListScreen.titles().size() == 3);

        ChatListScreen.tap(activity, "Bob Stone");
        // Tapped straight after Bob's row, while that chat is still opening, so only Bob's start
        // may be queued.
        ChatListScreen.tap(activity, "Club");
        Intent intent = opened(activity);
        assertEquals(bob, ActiveChatHolder.getCurrentChatId());
        assertFalse(intent.getBooleanExtra("isGroup", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Advances the main looper's clock by 300 ms so delayed work from the first opening runs
        // before the next tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The row still has no full group info, so this open has to load it before ChatActivity
        // starts.
        assertNull(row("Club").groupFull);
        ChatListScreen.tap(activity, "Club");
        intent = opened(activity);
        assertEquals(club, ActiveChatHolder.getCurrentChatId());
        assertTrue(intent.getBooleanExtra("isGroup", false));
        // Two participants: Bob, who made the group, and Ann.
        assertEquals(2, ActiveChatHolder.getCurrentChat().groupFull.participants.length);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ChatListScreen.tap(activity, "Helper");
        opened(activity);
        ChatEntry entry = ActiveChatHolder.getCurrentChat();
        assertEquals(bot, entry.chat.id);
        assertTrue(entry.isBot);
        UserInfo info = DataStore.getInstance().getUser(bot);
        assertEquals("I can help", ((TdApi.BotInfoGeneral) info.botInfo).description);
    }

    private static Intent opened(ChatListActivity activity) {
        // The wait only peeks, so the intent stays queued; getNextStartedActivity then removes it,
        // so a later null check sees only newer starts.
        Idle.until("a chat opened", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertNotNull(ActiveChatHolder.getCurrentChat());
        return intent;
    }
}
