/*
 * Tests the settings screen reached through openSettings. It checks the profile header's texts and
 * how the header collapses on scroll. It renames the signed-in user from the editor and checks
 * that the header and drawer receive the update. It also sets, replaces and deletes the profile
 * photo, including one set from elsewhere that the app must download. The checks wait with
 * Idle.until, since Server answers and updates arrive on the client's own thread.
 */
package com.miverex.utter.ui.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miverex.utter.Idle;
import com.miverex.utter.R;
import com.miverex.utter.ui.drawable.IconDrawable;
import com.miverex.utter.ui.view.ObservableScrollView;

import org.drinkless.td.libcore.telegram.Server;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen, the own-name editor and the profile photo, reached from the chat
 * list's drawer. LEGACY graphics: a native BitmapFactory.decodeFile needs java.io opened to
 * Robolectric, which the build does not do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingsTest extends SettingScreens {
    /** A short screen, so that the rows scroll the header through its whole range. */
    @Test
    @Config(qualifiers = "w360dp-h200dp")
    public void j15_settingsShowOwnProfileAndCollapse() {
        SettingActivity s = openSettings("Ann", "Lee");
        assertEquals("Ann Lee", s.title.getText().toString());
        // The in-memory Server always reports the signed-in user as online, with an expiry five
        // minutes ahead.
        assertEquals("online", s.subtitle.getText().toString());
        // The Server stores digits only, so the plus sign comes from the app.
        assertEquals("+15550001", text(s, R.id.a_setting_phone));
        assertEquals("ann", text(s, R.id.a_setting_hash_tag));
        assertEquals("Disabled", text(s, R.id.a_setting_passcode_status));

        View fab = s.findViewById(R.id.fab);
        ObservableScrollView scroll = (ObservableScrollView) s.findViewById(R.id.scroll);
        // 2000 px is meant to be past the end of the rows, so the header reaches its fully
        // collapsed state.
        scroll.scrollTo(0, 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When collapsed, the photo button is scaled to 0 and the title to its normal size. After
        // scrolling back it is the reverse, with the title enlarged above 1.1.
        assertEquals(0f, fab.getScaleX(), 0.001f);
        assertEquals(1f, s.title.getScaleX(), 0.001f);
        scroll.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, fab.getScaleX(), 0.001f);
        assertTrue(s.title.getScaleX() > 1.1f);
    }

    /** Opens the own-name editor from the settings menu, types the name and taps the check. */
    EditNameActivity editName(SettingActivity s, String first, String last) {
        EditNameActivity e = openNameEditor(s);
        ((TextView) e.findViewById(R.id.a_set_name_first)).setText(first);
        ((TextView) e.findViewById(R.id.a_set_name_second)).setText(last);
        Toolbar toolbar = (Toolbar) e.findViewById(R.id.a_action_bar);
        toolbar.getMenu().findItem(R.id.action_ok).getActionView().performClick();
        return e;
    }

    @Test
    public void j16_editOwnName() {
        SettingActivity s = openSettings("Bea", "Lee");
        EditNameActivity e = editName(s, "Beatrice", "Lee");
        Idle.until("editor closed", e::isFinishing);
        // The Server pushes the rename as an UpdateUser to every client, so the header and the
        // chat list's drawer both change without being reopened.
        Idle.until("header renamed", () -> s.title.getText().toString().equals("Beatrice Lee"));
        Idle.until("drawer renamed", () -> text(home, R.id.d_user_name).equals("Beatrice Lee"));
    }

    @Test
    public void j16_emptyFirstNameRefused_unchangedNameDone() {
        SettingActivity s = openSettings("Cid", "Moe");
        // The stub's ChangeName has no check for a blank first name, so the refusal expected here
        // must come from the editor, which has not started saving.
        EditNameActivity e = editName(s, " ", "Moe");
        Idle.settle();
        assertFalse(e.isFinishing());
        assertFalse(e.saving);
        // The unchanged name would get NAME_NOT_MODIFIED from the Server, yet the editor is still
        // expected to close with the title as it was.
        e = editName(s, "Cid", "Moe");
        Idle.until("unchanged name closes the editor", e::isFinishing);
        assertEquals("Cid Moe", s.title.getText().toString());
    }

    /** Taps the photo button and the chooser's item; returns the request the chooser started, if any. */
    static Intent choose(SettingActivity s, int item) {
        s.findViewById(R.id.fab).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Chooser rows as j17 uses them: 0 is the gallery, 1 the camera, 2 delete. No view is
        // passed.
        list.performItemClick(null, item, item);
        ShadowActivity.IntentForResult started = shadowOf(s).getNextStartedActivityForResult();
        return started == null ? null : started.intent;
    }

    static int centre(ImageView view) {
        Bitmap b = ((IconDrawable) view.getDrawable()).bitmap;
        // Reads the pixel in the middle, (8, 8) for the 16x16 test images. A drawable with no
        // bitmap gives 0, which none of the opaque test colours equals.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void j17_profilePhotoFromGalleryAndCameraThenDeleted() throws Exception {
        SettingActivity s = openSettings("Dan", "Roe");
        ImageView drawerIcon = (ImageView) home.findViewById(R.id.d_user_icon);

        File picked = new File(s.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(Color.RED));
        Intent pick = choose(s, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Idle.until("gallery photo in header", () -> centre(s.parallaxIcon) == Color.RED);
        Idle.until("gallery photo in drawer", () -> centre(drawerIcon) == Color.RED);

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "camera";
        info.activityInfo.name = "Camera";
        // Registers an activity for ACTION_IMAGE_CAPTURE so the camera row has something to start.
        // The package and class names need not exist.
        shadowOf(s.getPackageManager()).addResolveInfoForIntent(camera, info);
        Intent capture = choose(s, 1);
        // A camera app writes to the EXTRA_OUTPUT Uri and returns no data. So the test writes the
        // blue image to that Uri's path and sends a null result intent, which relies on the Uri
        // being a file: Uri.
        Files.write(Paths.get(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(Color.BLUE));
        shadowOf(s).receiveResult(capture, Activity.RESULT_OK, null);
        Idle.until("camera photo in header", () -> centre(s.parallaxIcon) == Color.BLUE);
        Idle.until("camera photo in drawer", () -> centre(drawerIcon) == Color.BLUE);

        choose(s, 2);
        // After deletion neither image has a bitmap, so centre gives 0 for both.
        Idle.until("photo deleted", () -> centre(s.parallaxIcon) == 0 && centre(drawerIcon) == 0);
        // The drawable falls back to letters: the initials of the first and last name passed to
        // openSettings.
        assertEquals("DR", ((IconDrawable) s.parallaxIcon.getDrawable()).letters);

        // setPhoto keeps the bytes on the Server with an empty path, so the app has to request a
        // download before green can appear.
        Server.setPhoto(Server.me(), "elsewhere.png", png(Color.GREEN));
        Idle.until("photo from another device downloaded (event 1)",
                () -> centre(s.parallaxIcon) == Color.GREEN && centre(drawerIcon) == Color.GREEN);
    }
}
