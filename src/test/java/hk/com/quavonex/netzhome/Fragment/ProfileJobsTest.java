/*
 * Drives the profile screen and its sub-screens after signing in as the seeded user. Results are
 * read from views, toasts and the intents the app sends outside. seed() adds a pending share to
 * the shared seed, which the photo test later reads back as the received count. Some tests change
 * the default locale and Common.AppID, so restore() resets both after every test to the values
 * saved when the test instance was built. Native graphics mode gives bitmaps real pixels, which
 * the red-picture checks need.
 */
package hk.com.quavonex.netzhome.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

import hk.com.quavonex.netzhome.Activity.YoutubeActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.R;
import start.AppTest;

/** J12 profile, J13 alert mode, J14 pending shares, J15 nickname, J16 photo, J17 language, J18 guides, videos, terms, about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest extends AppTest {
    /**
     * Saved when the test instance is created, before any test changes the default locale.
     */
    private final Locale locale = Locale.getDefault();
    private final String appId = Common.AppID;

    @Override
    protected String seed() throws IOException {
        String seed = super.seed().trim();
        // Cuts the seed's closing brace, appends a shares array and closes the object again. The
        // trimmed seed must therefore be a JSON object ending in "}": "{...}" becomes "{...,
        // \"shares\": [...]}".
        return seed.substring(0, seed.length() - 1) + ", \"shares\": [{\"id\": \"A888808AB000007\", \"to\": \"alice@example.com\"}]}";
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
        Common.AppID = appId;
    }

    private void openProfile() {
        logIn("alice@example.com", "alice123");
        app.click("menu_profile_text");
        app.settle(500);
    }

    private String text(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    /** The picture's centre is red (the JPEG it went through may shift it a little). */
    private static boolean red(View image) {
        // Expects the ImageView to hold a BitmapDrawable; any other drawable fails the cast.
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // A centre pixel such as (250, 5, 3) passes: red above 240, green and blue below 16.
        return Color.red(c) > 240 && Color.green(c) < 16 && Color.blue(c) < 16;
    }

    @Test
    public void aNewPhotoIsUploadedAndShownFromTheServerWithTheNameAndPendingShares() throws IOException {
        // Writes a 400×300 solid red PNG into the cache directory, to be handed to app.photo as
        // the chosen picture.
        File picture = new File(app.context.getCacheDir(), "red.png");
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openProfile();
        assertEquals("Alice", text("profile_email"));
        app.click("profile_changeProfile");
        app.settle(500);
        app.click("profile_detail_pic");
        app.settle(300);
        app.photo(picture.getPath());
        app.settle(2000);
        // The red picture must show on the detail screen after the upload, and again on the
        // profile screen after going back.
        assertTrue(red(app.find("profile_detail_pic")));
        app.click("profile_detail_back");
        app.settle(2000);
        assertTrue(red(app.find("profile_imageView")));
        // The count of 1 comes from the share added in seed().
        assertEquals("1", text("profile_received_count"));
    }

    @Test
    public void anEmptyNicknameIsRefusedAndANewOneIsShown() {
        openProfile();
        app.click("profile_changeProfile");
        app.settle(500);
        app.click("profile_detail_editUsername");
        // Emptying the name and confirming must be refused with the upload-failure toast, while
        // the field stays editable.
        app.type("profile_detail_name", "");
        app.click("profile_detail_editUsername");
        app.settle(800);
        assertEquals("Upload failed", ShadowToast.getTextOfLatestToast());
        assertTrue(app.find("profile_detail_name").isEnabled());
        app.type("profile_detail_name", "Alice W.");
        app.click("profile_detail_editUsername");
        app.settle(800);
        // A non-empty name is accepted and ends editing, so the field is disabled again.
        assertFalse(app.find("profile_detail_name").isEnabled());
        app.click("profile_detail_back");
        app.settle(500);
        // profile_email shows the nickname rather than the address, as the earlier "Alice" check
        // also shows.
        assertEquals("Alice W.", text("profile_email"));
    }

    /**
     * getChildAt counts only the rows laid out on screen, so the row asked for must be visible.
     */
    private boolean ticked(int row) {
        ListView list = (ListView) app.find("mode_setting_dragSortListView");
        return list.getChildAt(row).findViewById(R.id.alarm_mode_tick).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theChosenAlertModeIsTickedAndKept() {
        openProfile();
        app.click("profile_mode_setting");
        app.settle(800);
        // Row 1 starts ticked. Picking row 0 moves the tick there, and leaving and reopening the
        // screen keeps it.
        assertTrue(ticked(1));
        app.pick("mode_setting_dragSortListView", 0);
        app.settle(800);
        assertTrue(ticked(0));
        assertFalse(ticked(1));
        app.click("mode_setting_backBtn");
        app.settle(300);
        app.click("profile_mode_setting");
        app.settle(800);
        assertTrue(ticked(0));
    }

    @Test
    public void anotherLanguageChangesTheScreensStrings() {
        openProfile();
        app.click("profile_language");
        app.settle(500);
        // Picks the second entry of the language list. The strings checked below are Chinese.
        app.pick("bubble_bottom", 1);
        app.settle(1000);
        assertEquals("個人檔案", text("menu_profile_text"));
        // Called only for its lookup of a view with this text; the result is unused.
        app.find("\"語言\"");
        assertEquals("登出", text("profile_logout_text"));
        app.click("profile_changeProfile");
        app.settle(300);
        app.click("profile_detail_resetPass");
        app.settle(300);
        // Tapping with no password entered shows a toast, which must also be in the new language.
        app.click("btnChangePassword");   // the reset screen's toasts, too
        assertEquals("請輸入密碼", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userGuideAndHelpVideosOpen() {
        openProfile();
        app.click("profile_userGuide");
        app.settle(300);
        // With the default AppID, the guide opens the cloud's English help page in a WebView.
        assertEquals(cloud.url() + "help/en", shadowOf((WebView) app.find("webview")).getLastLoadedUrl());
        app.back();
        app.settle(300);
        // With AppID set to "110", the same entry leads to a sensor section that opens
        // YoutubeActivity; restore() resets AppID afterwards.
        Common.AppID = "110";
        app.click("profile_userGuide");
        app.settle(300);
        app.click("userGuide_sensor");
        app.settle(300);
        assertTrue(app.current() instanceof YoutubeActivity);
        app.click("\"Setting up a door sensor\"");
        app.settle(100);
        // The video opens outside the app, so its address is read from the last intent that
        // app.outside recorded.
        Intent video = app.outside.get(app.outside.size() - 1).intent;
        assertEquals("https://www.youtube.com/watch?v=IfHva4yjotg", video.getDataString());
    }
}
