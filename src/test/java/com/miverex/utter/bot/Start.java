/*
 * Seeds three users, signs Ann in and gives her two chats, Bob's greeting and a group Eve made
 * with a message in it, then builds ChatListActivity. Once both chats are loaded it prints the
 * toolbar's connection text, the drawer's name and phone, and one line per chat. It then draws the
 * whole window into a 480 by 800 bitmap and saves it as target/start.png.
 */
package com.miverex.utter.bot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.model.ChatEntry;
import com.miverex.utter.ui.activity.ChatListActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;


/**
 * The README's start: the launcher on the stand-in server with a signed-in user and a few chats.
 * Prints what the first screen shows and writes target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        int me = Server.addUser("Ann", "Lee", "15550001", "ann");
        int bob = Server.addUser("Bob", "Stone", "15550002", "bob");
        int eve = Server.addUser("Eve", "Moss", "15550003", "");
        Server.signIn(me);
        Server.sendText(bob, me, "Hi Ann!");
        long group = Server.addGroup(eve, "Hiking club", me, bob);
        Server.sendText(eve, group, "Saturday at nine?");

        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        // The wait ends once the controller holds both chats, so the prints below see them.
        Idle.until("two chats", () -> ChatListController.getInstance().chats.size() == 2);
        System.out.println("Toolbar: " + ((TextView) activity.findViewById(R.id.t_connection_state)).getText());
        System.out.println("Drawer: " + ((TextView) activity.findViewById(R.id.d_user_name)).getText()
                + " " + ((TextView) activity.findViewById(R.id.d_user_phone)).getText());
        // chats is walked as Object and each element is cast to ChatEntry.
        for (Object o : ChatListController.getInstance().chats) {
            ChatEntry e = (ChatEntry) o;
            System.out.println("Chat: " + e.title + " | " + e.message + " | " + e.date + " | unread " + e.chat.unreadCount);
        }
        View root = activity.getWindow().getDecorView();
        // Exact measure specs force the window to 480 by 800 before layout, so it fills the
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // The drawing produces real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist there.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
