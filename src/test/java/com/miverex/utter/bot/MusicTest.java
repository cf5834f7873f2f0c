/*
 * Tests the audio player across screens. A track is sent to the user and found on the audio page
 * of the chat's shared media; one click on its progress button downloads it and a second starts
 * it. The music bar on each screen and the MusicPlayerActivity must then follow the single
 * AudioPlayer. bar reads MusicBar's private name and playing fields by reflection, follow turns
 * the last started intent into its activity, and the @Before step makes every Robolectric media
 * player report a 60-second track.
 */
package com.miverex.utter.bot;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.service.AudioPlayer;
import com.miverex.utter.ui.activity.ChatListActivity;
import com.miverex.utter.ui.activity.MusicPlayerActivity;
import com.miverex.utter.ui.activity.SharedMediaActivity;
import com.miverex.utter.ui.drawable.DeterminateProgressDrawable;
import com.miverex.utter.ui.view.DetermineProgressView;
import com.miverex.utter.ui.view.MusicBar;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * The shared AudioPlayer; assertions read its own state to tell what is playing, separately
     * from what the bars show.
     */
    final AudioPlayer player = AudioPlayer.getInstance();

    @Before
    public void tracksPlay() {
        // Any data source reports a 60000 ms duration with no preparation delay; the 61-second
        // idle in the second test relies on this to reach the end of the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    static <T extends Activity> T follow(Activity from, Class<T> to) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(to.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(to, intent).setup().get();
    }

    /** What a bar shows: "name" while visible, with "(playing)" while it shows the pause button. */
    static String bar(Activity a) {
        MusicBar bar = (MusicBar) a.findViewById(R.id.music_bar);
        // Reported as hidden whenever the bar's layout is not visible, whatever the fields hold.
        if (a.findViewById(R.id.a_music_bar_layout).getVisibility() != View.VISIBLE) {
            return "hidden";
        }
        try {
            Field name = MusicBar.class.getDeclaredField("name"), playing = MusicBar.class.getDeclaredField("playing");
            name.setAccessible(true);
            playing.setAccessible(true);
            return name.get(bar) + ((Boolean) playing.get(bar) ? " (playing)" : "");
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion error.
            throw new AssertionError(e);
        }
    }

    /** The audio page's progress button of the first track (row 1, under the date). */
    static DetermineProgressView button(SharedMediaActivity s) {
        Spinner spinner = (Spinner) s.findViewById(R.id.t_shared_spinner);
        // Spinner entry 1 is the audio page.
        spinner.setSelection(1);
        // Two cells: the date header and the track.
        Idle.until("date and track", () -> SharedMediaTest.count(s, R.id.a_shared_music_list) == 2);
        ViewGroup row = (ViewGroup) SharedMediaTest.cell(s, R.id.a_shared_music_list, 1);
        // The progress button is the first child of the row's first child.
        return (DetermineProgressView) ((ViewGroup) row.getChildAt(0)).getChildAt(0);
    }

    static void tapBarButton(Activity a, boolean play) {
        View bar = a.findViewById(R.id.music_bar);
        // A touch 5 px from the left edge hits the play button; one 5 px from the right edge hits
        // the close button.
        float x = play ? 5 : bar.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** A new user sends a track; its row in the chat's shared audio is downloaded and played. */
    static ActivityController<SharedMediaActivity> play(ChatListActivity home, String first, String title) {
        int from = ProfileTest.user(first, "Stone");
        Server.send(from, ProfileTest.me, SharedMediaTest.audio(first, title), null);
        Activity profile = ProfileTest.openProfile(home, first + " Stone");
        profile.findViewById(R.id.a_profile_shared_media).performClick();
        ActivityController<SharedMediaActivity> media = Robolectric.buildActivity(SharedMediaActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        DetermineProgressView button = button(media.get());
        // The first click downloads the track; once the drawable shows PLAY, the second click
        // starts playback.
        button.performClick();
        Idle.until("downloaded", () -> button.getProgressDrawable().getPlayStatus() == DeterminateProgressDrawable.PlayStatus.PLAY);
        button.performClick();
        return media;
    }

    @Test
    public void j37_playPauseStop_barsAndPlayerFollow() {
        ProfileTest.user("Ann", "Lee");
        ActivityController<ChatListActivity> back = Robolectric.buildActivity(ChatListActivity.class).setup();
        ChatListActivity home = back.get();
        assertEquals("hidden", bar(home));
        // The chat list is paused and stopped while other screens sit on top of it.
        back.pause().stop();
        ActivityController<SharedMediaActivity> media = play(home, "Bob", "Tune");
        SharedMediaActivity s = media.get();
        Idle.until("bar shows the track", () -> bar(s).equals("Bob - Tune (playing)"));
        assertTrue(player.isPlaying());

        s.findViewById(R.id.a_music_bar_layout).performClick();
        MusicPlayerActivity p = follow(s, MusicPlayerActivity.class);
        assertEquals("Tune", ((TextView) p.findViewById(R.id.a_music_player_title)).getText().toString());
        p.findViewById(R.id.a_music_player_play).performClick();
        // Pausing from the player screen must change the bar on the media screen too.
        Idle.until("paused", () -> bar(s).equals("Bob - Tune"));
        assertFalse(player.isPlaying());
        p.findViewById(R.id.a_music_player_list).performClick();
        assertTrue("back to the list it came from", p.isFinishing());
        s.onBackPressed();
        media.pause().stop().destroy();
        // The restarted list must show the paused track, though it was stopped while the track
        // changed.
        back.restart().resume();
        // 100 ms lets the bar's refresh after resume run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Bob - Tune", bar(home));

        tapBarButton(home, true);
        Idle.until("playing again", () -> player.isPlaying() && bar(home).equals("Bob - Tune (playing)"));
        home.findViewById(R.id.a_music_bar_layout).performClick();
        MusicPlayerActivity p2 = follow(home, MusicPlayerActivity.class);
        p2.findViewById(R.id.a_music_player_list).performClick();
        SharedMediaActivity list = follow(p2, SharedMediaActivity.class);
        // Opened from the player, the media list comes up on the audio page.
        Idle.until("audio page", () -> ((Spinner) list.findViewById(R.id.t_shared_spinner)).getSelectedItemPosition() == 1);
        Idle.until("track listed", () -> SharedMediaTest.count(list, R.id.a_shared_music_list) == 2);
        // Idling 600 ms while the list loads shows that playback goes on meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(player.isPlaying());
        assertEquals("the list's bar follows the player", "Bob - Tune (playing)", bar(list));
        list.findViewById(R.id.a_music_bar_layout).performClick();
        assertTrue("back to the player", list.isFinishing());

        p2.findViewById(R.id.a_music_player_stop).performClick();
        // Stop must both finish the player screen and leave the AudioPlayer inactive; the bar
        // hides after that.
        Idle.until("stopped", () -> p2.isFinishing() && !player.isActive());
        Idle.until("bar hidden", () -> bar(home).equals("hidden"));
    }

    @Test
    public void j37_trackEndShowsPaused_barCloseStops() {
        ProfileTest.user("Ann", "Lee");
        ChatListActivity home = ChatListScreen.open();
        play(home, "Cid", "Short");
        Idle.until("playing", () -> bar(home).equals("Cid - Short (playing)"));
        // 61 s runs past the 60 s duration set in @Before, so the track ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertFalse(player.isPlaying());
        // At the end of the track the bar keeps it, shown as paused.
        assertEquals("Cid - Short", bar(home));
        // The right-hand button closes the bar and stops the player.
        tapBarButton(home, false);
        Idle.until("bar hidden", () -> bar(home).equals("hidden") && !player.isActive());
    }
}
