/*
 * Opens SharedMediaActivity from a chat's profile and checks its photo grid and audio list. The
 * pager and spinner move together, a tap opens PhotoActivity, and a long press starts a selection
 * that can be forwarded through IntermediateActivity, deleted or cancelled. Messages are seeded
 * through Server, with photos whose file already points at a PNG on disk. Each opened screen's
 * controller goes into screens, and closeScreens tears them all down after every test. list lays
 * out a RecyclerView before its holders are read, and slide advances the main looper past the
 * selection toolbar's slide.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.service.ThreadPools;
import com.miverex.utter.ui.activity.ChatActivity;
import com.miverex.utter.ui.activity.IntermediateActivity;
import com.miverex.utter.ui.activity.PhotoActivity;
import com.miverex.utter.ui.activity.SharedMediaActivity;

import org.drinkless.td.libcore.telegram.Server;
import org.drinkless.td.libcore.telegram.TdApi;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedMediaTest {
    /**
     * Holds every controller made by openFrom so closeScreens can destroy it; it is cleared there,
     * so each test starts with it empty.
     */
    static final List<ActivityController<SharedMediaActivity>> screens = new ArrayList<>();

    /** A photo on this phone, as sent from it. */
    static TdApi.MessagePhoto photo(String name) throws Exception {
        // The nanoTime suffix keeps two calls with the same name from sharing a file; the 8 by 8
        // bitmap is blank.
        File file = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Server.photo builds the message, then its first size gets a fresh TdApi.File whose path
        // is the local PNG.
        TdApi.MessagePhoto m = Server.photo(name, new byte[1], 8, 8);
        m.photo.photos[0].photo = new TdApi.File();
        m.photo.photos[0].photo.path = file.getPath();
        return m;
    }

    static TdApi.MessageAudio audio(String performer, String title) {
        TdApi.MessageAudio m = new TdApi.MessageAudio();
        m.audio = new TdApi.Audio();
        m.audio.performer = performer;
        m.audio.title = title;
        // Sixty seconds long, with a 64-byte file named after the title, so each song has its own
        // file.
        m.audio.duration = 60;
        m.audio.audio = Server.file(title + ".mp3", new byte[64]);
        return m;
    }

    /** The profile's "Shared media" row. */
    static SharedMediaActivity openSharedMedia(String title) {
        return openFrom(ProfileTest.openProfile(title), R.id.a_profile_shared_media);
    }

    static SharedMediaActivity openFrom(Activity a, int view) {
        a.findViewById(view).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(SharedMediaActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SharedMediaActivity> screen = Robolectric.buildActivity(SharedMediaActivity.class, intent).setup();
        // Registered before returning, so the screen is closed after the test even if an assertion
        // fails.
        screens.add(screen);
        return screen.get();
    }

    /**
     * The app's singletons outlive a test here. A screen left open would stay their observer and take the next
     * test's downloads, and an update left waiting for a UI step when the looper is reset would hold the update
     * pool: so the screens close and the queued updates are applied while this test's looper still runs.
     */
    @After
    public void closeScreens() {
        for (ActivityController<SharedMediaActivity> screen : screens) {
            // Takes each screen through pause, stop and destroy in lifecycle order.
            screen.pause().stop().destroy();
        }
        screens.clear();
        CountDownLatch applied = new CountDownLatch(1);
        // The latch counts down only when the update pool runs this task, and the wait below ends
        // at that point.
        ThreadPools.postToUpdatePool(applied::countDown);
        Idle.until("queued updates applied", () -> applied.getCount() == 0);
    }

    static RecyclerView list(SharedMediaActivity s, int id) {
        RecyclerView list = (RecyclerView) s.findViewById(id);
        // Measure and layout give the list its holders; without them
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    static View cell(SharedMediaActivity s, int id, int position) {
        // Lays out first, so a holder exists for any position in view; a position scrolled out of
        // view gives null and this line throws.
        return list(s, id).findViewHolderForAdapterPosition(position).itemView;
    }

    static int count(SharedMediaActivity s, int id) {
        return list(s, id).getAdapter().getItemCount();
    }

    static void slide() {
        // Runs 400 ms on the main looper's clock, so the toolbar's slide and other delayed work
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void j36_gridAndAudioListInStep_openPhoto() throws Exception {
        ProfileTest.user("Ann", "Lee");
        int bob = ProfileTest.user("Bob", "Stone");
        Server.send(ProfileTest.me, bob, photo("a"), null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Server.send(bob, ProfileTest.me, Server.photo("received.png", png.toByteArray(), 8, 8), null);
        Server.send(bob, ProfileTest.me, audio("Bob", "Song"), null);
        SharedMediaActivity s = openSharedMedia("Bob Stone");
        // Three items: a date header and two photos, one sent and one received.
        Idle.until("date and photos", () -> count(s, R.id.a_shared_media_list) == 3);
        Idle.until("received photo downloaded and shown",
                () -> ChatScreen.field(cell(s, R.id.a_shared_media_list, 1).findViewById(R.id.media_view), "bitmap") != null);

        Spinner spinner = (Spinner) s.findViewById(R.id.t_shared_spinner);
        ViewPager pager = (ViewPager) s.findViewById(R.id.a_shared_pager);
        // Picking item 1 in the spinner turns the pager to the audio page, and turning the pager
        // back moves the spinner, so both directions are checked.
        spinner.setSelection(1);
        Idle.until("audio page", () -> pager.getCurrentItem() == 1);
        // Two items: the date header and Bob's song.
        Idle.until("date and song", () -> count(s, R.id.a_shared_music_list) == 2);
        pager.setCurrentItem(0);
        Idle.until("spinner follows", () -> spinner.getSelectedItemPosition() == 0);

        cell(s, R.id.a_shared_media_list, 1).performClick();
        ShadowActivity.IntentForResult open = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(PhotoActivity.class.getName(), open.intent.getComponent().getClassName());
        // PhotoActivity is started for a result with request code 55; building it then checks that
        // it sets up from this intent.
        assertEquals(55, open.requestCode);
        Robolectric.buildActivity(PhotoActivity.class, open.intent).setup();
    }

    @Test
    public void j36_selectAndForward() throws Exception {
        ProfileTest.user("Ann", "Lee");
        int cy = ProfileTest.user("Cy", "Dunn");
        Server.send(ProfileTest.me, cy, photo("b"), null);
        Server.send(ProfileTest.me, cy, photo("c"), null);
        SharedMediaActivity s = openSharedMedia("Cy Dunn");
        // The group is made after the screen opens and holds Ann and Cy; it is the target the
        // photo is forwarded to.
        Server.addGroup(ProfileTest.me, "Album", cy);
        Idle.until("date and two photos", () -> count(s, R.id.a_shared_media_list) == 3);

        // A long press starts selection with this cell picked, so the counter reads 1.
        cell(s, R.id.a_shared_media_list, 1).performLongClick();
        slide();
        assertEquals(View.VISIBLE, s.forwardToolbar.getVisibility());
        assertEquals("1", ((TextView) s.counterText).getText().toString());
        s.forwardButton.performClick();
        Intent pick = shadowOf(s).getNextStartedActivity();
        assertEquals(IntermediateActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is told to forward by FORWARD_MSGES in the "action" extra.
        assertEquals(IntermediateActivity.Action.FORWARD_MSGES, pick.getSerializableExtra("action"));

        IntermediateActivity picker = Robolectric.buildActivity(IntermediateActivity.class, pick).setup().get();
        RecyclerView chats = (RecyclerView) picker.findViewById(R.id.a_intermediate_list);
        Idle.until("chats listed", () -> chats.getAdapter().getItemCount() >= 2);
        chats.measure(0, 0);
        chats.layout(0, 0, 480, 800);
        // Row 0 has to be the Album group, since the final wait looks at Album's top message.
        View row = chats.findViewHolderForAdapterPosition(0).itemView;
        long t = SystemClock.uptimeMillis();
        // The tap is sent as a raw down and up at one point, 50 ms apart, so it goes through the
        // row's touch handling.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 20, 0));
        Intent[] next = new Intent[1];
        Idle.until("chat opened", () -> (next[0] = shadowOf(picker).getNextStartedActivity()) != null);
        Robolectric.buildActivity(ChatActivity.class, next[0]).setup();
        // The forward counts as landed once Album's newest message is a photo.
        Idle.until("photo forwarded", () -> ChatListScreen.row("Album").chat.topMessage.message instanceof TdApi.MessagePhoto);
    }

    /** A long-pressed cell scrolled away while the toolbar slides in is selected, in the grid and the audio list. */
    @Test
    public void j36_longPressedCellScrolledAwayIsSelected() throws Exception {
        ProfileTest.user("Ann", "Lee");
        int gil = ProfileTest.user("Gil", "Dunn");
        // Forty photos and forty songs make each list far taller than the 800-pixel layout.
        for (int i = 0; i < 40; i++) {
            Server.send(ProfileTest.me, gil, photo("g" + i), null);
            Server.send(gil, ProfileTest.me, audio("Gil", "Song " + i), null);
        }
        SharedMediaActivity s = openSharedMedia("Gil Dunn");
        int[] lists = {R.id.a_shared_media_list, R.id.a_shared_music_list};
        for (int page = 0; page < lists.length; page++) {
            int id = lists[page];
            ((ViewPager) s.findViewById(R.id.a_shared_pager)).setCurrentItem(page);
            // 41 items: one date header plus the 40 cells.
            Idle.until("a date and 40 cells", () -> count(s, id) == 41);
            cell(s, id, 1).performLongClick();
            // Scrolling to the end detaches cell 1's view before the toolbar has finished sliding,
            // which the next line proves.
            list(s, id).scrollToPosition(40);
            assertNull(list(s, id).getLayoutManager().findViewByPosition(1));
            slide();
            // The counter stays at 1 though the pressed view is gone, so the selection outlives
            // its view.
            assertEquals("1", s.counterText.getText().toString());
            // Cancel and slide end the selection before the next page is tried.
            s.cancelButton.performClick();
            slide();
        }
    }

    @Test
    public void j36_deleteSelected() throws Exception {
        ProfileTest.user("Ann", "Lee");
        int dee = ProfileTest.user("Dee", "Dunn");
        Server.send(ProfileTest.me, dee, photo("d"), null);
        Server.send(ProfileTest.me, dee, photo("e"), null);
        SharedMediaActivity s = openSharedMedia("Dee Dunn");
        Idle.until("date and two photos", () -> count(s, R.id.a_shared_media_list) == 3);
        // Position 2 is the second photo; after the delete the list holds a date and one photo.
        cell(s, R.id.a_shared_media_list, 2).performLongClick();
        slide();
        s.deleteButton.performClick();
        Idle.until("photo deleted", () -> count(s, R.id.a_shared_media_list) == 2);
        s.onBackPressed();
        // A new screen must also show two items, so the deletion reached the server and not only
        // this list.
        SharedMediaActivity again = openSharedMedia("Dee Dunn");
        Idle.until("gone on the server too", () -> count(again, R.id.a_shared_media_list) == 2);
    }

    @Test
    public void j36_nothingSelected_forwardAndDeleteOnlyWarn_cancelEndsSelection() throws Exception {
        ProfileTest.user("Ann", "Lee");
        int fay = ProfileTest.user("Fay", "Dunn");
        Server.send(ProfileTest.me, fay, photo("f"), null);
        SharedMediaActivity s = openSharedMedia("Fay Dunn");
        Idle.until("date and photo", () -> count(s, R.id.a_shared_media_list) == 2);
        cell(s, R.id.a_shared_media_list, 1).performLongClick();
        slide();
        // A tap during selection toggles the cell, so the one picked by the long press is unpicked
        // and the counter reads 0.
        cell(s, R.id.a_shared_media_list, 1).performClick();
        assertEquals("0", s.counterText.getText().toString());

        s.forwardButton.performClick();
        s.deleteButton.performClick();
        Idle.settle();
        assertEquals("No items selected", ShadowToast.getTextOfLatestToast());
        // One toast each from forward and delete, both with the same text.
        assertEquals(2, ShadowToast.shownToastCount());
        // Neither button started an activity or removed the photo.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(2, count(s, R.id.a_shared_media_list));

        s.cancelButton.performClick();
        slide();
        // With the selection over, a tap opens the photo again.
        cell(s, R.id.a_shared_media_list, 1).performClick();
        assertEquals(PhotoActivity.class.getName(), shadowOf(s).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
