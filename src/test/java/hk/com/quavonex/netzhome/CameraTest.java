/*
 * Exercises the camera features from the camera page of the main screen against two clouds: the
 * app cloud, whose seed holds one device with the camera id as its mac_address, and CameraCloud,
 * where the same id is registered for the owner. The @Before method resets CameraCloud, adds the
 * camera and makes Wi-Fi the phone's active network, so every test starts with one online camera.
 * The helpers work together: see waits for a view and returns it, waitFor asserts that a condition
 * came true in time, and touch sends raw MotionEvents to a view. Native graphics mode makes
 * decoded bitmaps carry real pixels, which darkestRow needs.
 */
package hk.com.quavonex.netzhome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solrinor.util.UtilParam;

import hk.com.quavonex.netzhome.Activity.MenuActivity;
import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import start.AppTest;
import standin.camera.CameraCloud;

/** J86-J91 and J11: the camera jobs from the camera page of the main screen, alice's camera on both clouds. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends AppTest {

    /**
     * The camera id is used as the device's mac_address in the seed, as the CameraCloud key and in
     * the thumbnail file name.
     */
    private static final String SID = "CAMERA0000000001";

    @Override
    protected String seed() {
        // Replaces the base seed entirely: two accounts and a single device.
        return "{\"users\":[{\"username\":\"alice@example.com\",\"password\":\"alice123\"},"
                + "{\"username\":\"bob@example.com\",\"password\":\"bob12345\"}],"
                + "\"devices\":[{\"id\":\"A888830AB000009\",\"username\":\"alice@example.com\",\"title\":\"Front door\","
                + "\"device\":{\"mac_address\":\"" + SID + "\"}}]}";
    }

    @Before
    public void phone() throws Exception {
        CameraCloud.reset();
        CameraCloud.addCamera(SID, "alice@example.com");
        app.wifi("HomeNet");
        ConnectivityManager cm = app.context.getSystemService(ConnectivityManager.class);
        // Naming a Wi-Fi network is not enough: the ConnectivityManager shadow must also report
        // Wi-Fi as the active network.
        shadowOf(cm).setActiveNetworkInfo(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
    }

    private void openCameraPage() {
        logIn("alice@example.com", "alice123");
        app.click("menu_device_layout");
        ((ViewPager) app.find("grid_viewPager")).setCurrentItem(4);
        // Page 4 of the device pager is the camera page, and the camera's title must show there
        // before the test goes on.
        see("\"Front door\"");
    }

    /** Waits up to five seconds for something to show. */
    private View see(String what) {
        // The result of until is ignored, so the view is looked up even if it never showed;
        // waitFor is the variant that fails with a message.
        until(5000, () -> shows(what));
        return app.find(what);
    }

    private void waitFor(String what, long millis, BooleanSupplier done) {
        assertTrue(what, until(millis, done));
    }

    /** The picture runs: the received rate shows under it. */
    private void waitForPicture() {
        // The timer text ends with "k/s" and a newline only once a receive rate is shown, so this
        // waits for frames to arrive.
        waitFor("picture", 5000, () -> ((TextView) see("txt_video_timer")).getText().toString().endsWith("k/s\n"));
    }

    private void touch(String what, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are both now, and x and y are in the view's own coordinates
        // because the event goes straight to dispatchTouchEvent.
        app.find(what).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void liveViewQualityListenTalkFullscreenThenThumbnail() {
        openCameraPage();
        app.pick("device_listView", 0);
        waitForPicture();

        app.click("bitRate_LL_V");
        app.click("tv_gq");
        assertEquals("HD", ((TextView) app.find("bitRateTv_V")).getText().toString());
        app.click("voiceSwitch_LL_V");
        see("\"Sound on\"");
        // Press and hold: the down event must bring up the speak prompt, and the up event ends
        // talking.
        touch("pushTalkMicImg_V", MotionEvent.ACTION_DOWN, 5, 5);
        see("\"You can speak now\"");
        touch("pushTalkMicImg_V", MotionEvent.ACTION_UP, 5, 5);

        app.click("title_right_ll");
        // The fullscreen button must switch the requested orientation to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.current().getRequestedOrientation());
        app.back();
        app.back();
        // The two backs leave fullscreen and then the live view, and the thumbnail named after the
        // camera id must be written within 3 s.
        waitFor("thumbnail", 3000, () -> new File(Common.CAM_CACHE_PATH, "thumbnail_" + SID + ".png").exists());
    }

    @Test
    public void liveViewPanSnapshotRecord() throws IOException {
        openCameraPage();
        app.pick("device_listView", 0);
        waitForPicture();
        app.click("shake_LL_V");
        app.settle(300);
        touch("rockerView", MotionEvent.ACTION_DOWN, 100, 100);
        // The rocker is pushed 90 px down from the touch point and held 1.3 s before release, so
        // the camera turns before pan mode is left.
        touch("rockerView", MotionEvent.ACTION_MOVE, 100, 190);
        app.settle(1300);
        touch("rockerView", MotionEvent.ACTION_UP, 100, 190);
        app.click("shake_LL_V");

        app.click("screenshotImg_V");
        see("\"Screenshot saved\"");
        File[] shots = new File(UtilParam.ScreenShotPath).listFiles((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        // Exactly one jpg may exist, and its darkest row must lie below row 100, showing that the
        // picture moved after the pan.
        assertTrue("the camera turned down", darkestRow(shots[0]) > 100);

        app.click("recordView_rt_img_V");
        // Recording runs for 2.5 s between the two taps.
        app.settle(2500);
        app.click("recordView_rt_img_V");
        see("\"Recording saved\"");
        File[] videos = new File(UtilParam.ScreenShotPath).listFiles((dir, name) -> name.endsWith(".y4m"));
        assertEquals(1, videos.length);
        // 20 * 320 * 180 * 3 / 2 = 1,728,000 bytes: twenty 320 by 180 frames at 1.5 bytes a pixel,
        // the size of a 4:2:0 frame in a y4m file.
        assertTrue(videos[0].length() > 20 * 320 * 180 * 3 / 2);
        app.back();
        app.settle(300);
    }

    /** The row of the stand-in camera's dark band: it shows where the camera points. */
    private static int darkestRow(File jpeg) throws IOException {
        byte[] bytes = Files.readAllBytes(jpeg.toPath());
        Bitmap picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int darkest = 0;
        long least = Long.MAX_VALUE;
        // Sums red, green and blue over each row and keeps the row with the smallest sum; strict <
        // means a tie keeps the upper row.
        for (int y = 0; y < picture.getHeight(); y++) {
            long sum = 0;
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                sum += Color.red(c) + Color.green(c) + Color.blue(c);
            }
            if (sum < least) {
                least = sum;
                darkest = y;
            }
        }
        return darkest;
    }

    @Test
    public void listMarksAnOfflineCameraAndWontOpenIt() {
        // The camera is set offline before the page opens, so the list already marks it as lost.
        CameraCloud.setOnline(SID, false);
        openCameraPage();
        see("camera_lost");
        app.pick("device_listView", 0);
        app.settle(300);
        assertEquals(app.context.getString(R.string.itk_media_live_dev_offline), ShadowToast.getTextOfLatestToast());
        // Tapping the offline camera shows only the offline toast and stays on the main screen.
        assertTrue(app.current() instanceof MenuActivity);
    }

    @Test
    public void pairACameraBySoundWave() {
        String newSid = "CAMERA0000000002";
        // Adds a device record without an owner, so the app cloud knows the id used for pairing.
        cloud.seed("{\"devices\":[{\"id\":\"A888830AB000010\"}]}");
        CameraCloud.addCamera(newSid, null);
        openCameraPage();
        app.click("action_bar_addBtn");
        see("Pair_button");
        app.click("Pair_button");
        see("PAIR_ID");
        // The pairing id is the device id followed directly by the new camera's id.
        app.type("PAIR_ID", "A888830AB000010" + newSid);
        app.type("PAIR_PW", "secret12");
        app.click("pair_page_nextBtn");
        see("camera_pair_page1_nextBtn");
        app.click("camera_pair_page1_nextBtn");
        app.click("camera_pair_button");
        String paired = app.context.getString(R.string.smartPair_sccess);
        waitFor("paired", 10000, () -> paired.equals(ShadowToast.getTextOfLatestToast()));
        // back on a new main screen: its camera page compares the lists again at its next fetch, within 30 s
        app.settle(1000);
        app.click("menu_device_layout");
        ((ViewPager) app.find("grid_viewPager")).setCurrentItem(4);
        // Waiting 40 s covers the 30 s gap between fetches, and the list must grow to two cameras.
        waitFor("listed", 40000, () -> shows("device_listView") && ((ListView) app.find("device_listView")).getCount() == 2);
        // After pairing, the device manager maps the new camera id to the device id that was used
        // for pairing.
        assertEquals("A888830AB000010", DeviceManager.getSharedManager().getDeviceIdByCameraSid(newSid));
    }

    @Test
    public void playARecording() {
        openCameraPage();
        app.click("home_list_video_btn");
        ListView recordings = (ListView) see("play_back_list_list");
        // The recordings list must reach 24 entries within 3 s.
        waitFor("recordings", 3000, () -> recordings.getCount() == 24);
        app.pick("play_back_list_list", 0);
        waitForPicture();
        app.back();
        app.settle(300);
    }

    @Test
    public void alarmMessagesOfTheCameras() {
        openCameraPage();
        // A motion event is raised on the camera before the message screen is opened.
        CameraCloud.motion(SID);
        app.click("action_bar_alarm_message");
        ListView messages = (ListView) see("alarm_message_list");
        waitFor("a message", 3000, () -> messages.getCount() == 1);
        app.settle(100);
        assertTrue(((TextView) messages.getChildAt(0).findViewById(android.R.id.text2)).getText().toString().endsWith("Motion detected"));
        // Each message row shows the device title in text1 and, in text2, text ending with the
        // event.
        assertEquals("Front door", ((TextView) messages.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void alarmSettingsAndSchedule() {
        openCameraPage();
        app.click("home_list_settings_btn");
        see("alarm_ll");
        app.click("alarm_ll");
        see("camera_sensitivty_high");
        app.click("camera_sensitivty_high");
        app.settle(500);
        assertEquals(app.context.getString(R.string.camera_alarm_setting_sensitivity_high),
                ((TextView) app.find("alarm_sensitivity_status_txt")).getText().toString());
        app.click("alarmTime_ll");
        ((NumberPicker) see("timer_picker_start_hour")).setValue(8);
        ((NumberPicker) app.find("timer_picker_to_hour")).setValue(8);
        ((NumberPicker) app.find("timer_picker_to_am_pm")).setValue(1);
        // Start hour 8, end hour 8 with the end's AM/PM picker at 1 must read back as 08:00
        // AM~08:00 PM.
        app.click("timer_confirm_btn");
        see("\"08:00 AM~08:00 PM\"");
        app.click("alarm_ll");
        app.settle(500);
        // After the second tap on the alarm row, the alarm switch must show its off image.
        assertEquals(R.drawable.switch_off, shadowOf(((ImageView) app.find("alarm_switch")).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void cameraInfoRenameAndVideoSettings() {
        openCameraPage();
        app.click("home_list_settings_btn");
        see("led_LL");
        app.click("led_LL");
        app.settle(500);
        // One tap on the LED row must leave its switch showing the off image.
        assertEquals(R.drawable.switch_off, shadowOf(((ImageView) app.find("led_switch")).getDrawable()).getCreatedFromResId());
        app.click("devName_ll");
        app.type("custom_rename_dialog_editText", "Back yard");
        app.click("custom_rename_dialog_btn_yes");
        app.settle(500);
        assertEquals("Back yard", ((TextView) app.find("tvDevName")).getText().toString());
        app.click("video_ll");
        see("video_settings_hd");
        app.click("video_settings_hd");
        app.settle(500);
        app.back();
        app.settle(1000);
        // The HD choice must show in the info screen's video status after going back, with 1 s to
        // refresh.
        assertEquals(app.context.getString(R.string.camera_info_speed_hd), ((TextView) app.find("videoStatus")).getText().toString());
    }

    @Test
    public void deleteTheCamera() {
        openCameraPage();
        app.click("home_list_settings_btn");
        see("delete_ll");
        app.click("delete_ll");
        app.click("custom_rename_dialog_btn_yes");
        // Confirming the delete empties the camera page, which then shows its no-device layout.
        see("fragment_camera_no_device");
    }

    @Test
    public void shareWithASubAccount() throws Exception {
        openCameraPage();
        app.click("home_list_settings_btn");
        see("subAccount_ll");
        app.click("subAccount_ll");
        see("title_right_txt");
        app.click("title_right_txt");
        app.type("custom_rename_dialog_editText", "Bob@example.com");
        app.click("custom_rename_dialog_btn_yes");
        ListView accounts = (ListView) app.find("sub_account_list");
        waitFor("shared", 5000, () -> accounts.getCount() == 1);
        // The account is typed in mixed case and listed in lower case.
        assertEquals("bob@example.com", accounts.getItemAtPosition(0));
        // The shared camera must be the first entry in the receiving account's device list on the
        // cloud.
        assertEquals("Front door", new JSONArray(bobsDevices()).getJSONObject(0).getString("title"));
        // Clicking row 0 with no view and confirming removes the share, and the receiving
        // account's list must then be empty.
        accounts.performItemClick(null, 0, 0);
        app.click("custom_rename_dialog_btn_yes");
        waitFor("removed", 5000, () -> accounts.getCount() == 0);
        assertEquals("[]", bobsDevices());
    }

    /** Bob's devices on the cloud, asked as his phone asks. */
    private String bobsDevices() throws Exception {
        // Logs in through ask to get the account's userId, then asks for the device list as that
        // user.
        return askAs(new JSONObject(ask("smart/user/login", "username", "bob@example.com", "password", "bob12345"))
                .getString("userId"), "smart/device/deviceList");
    }
}
