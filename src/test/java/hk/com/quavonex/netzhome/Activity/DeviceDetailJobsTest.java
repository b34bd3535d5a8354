/*
 * Robolectric tests of the device detail screen, built on the DeviceJobs helpers: openDevices logs
 * in and opens the list, openDevice opens one device by name, and tap acts on a view. After each
 * tap, a test checks both what the screen shows and the JSON record that device(id) returns for
 * that device. Some tests poll with until for work that finishes later, such as a photo upload or
 * the direct-control probe, and one test starts a DeviceStandin and stops it in a finally block.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import standin.device.DeviceStandin;

/** J29-J35, J37 and J42 on the device screen: power, buzzer, local alarm or LED, sensitivity, name, photo, DST, the bulbs' direct-control probe, power plot. */
public class DeviceDetailJobsTest extends DeviceJobs {

    /**
     * Returns plug sub's state L from subDevicesFeverData, "00" for off and "01" for on, as
     * NexusWPDevice.update reads it. It throws JSONException when that plug or field is missing.
     */
    private String plug(JSONObject device, String sub) throws Exception {
        return device.getJSONObject("subDevicesFeverData").getJSONObject(sub).getString("L");
    }

    @Test
    public void socketPowerBuzzerAndName() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Desk socket");
        tap("device_type_image");
        // The first tap leaves the socket off ("00") and the second turns it back on.
        assertEquals("00", plug(device("A888890AB000001"), "00"));
        tap("device_type_image");
        assertEquals("01", plug(device("A888890AB000001"), "00"));
        tap("button_offAlarm");
        // The buzzer button sets N in deviceFeverData to "01".
        assertEquals("01", device("A888890AB000001").getJSONObject("deviceFeverData").getString("N"));
        tap("detail_name_layout");
        app.type("custom_rename_dialog_editText", "Desk fan");
        tap("custom_rename_dialog_btn_yes");
        // The new name must show on the screen and also reach the record's title.
        assertEquals(List.of("Desk fan"), texts("detail_name"));
        assertEquals("Desk fan", device("A888890AB000001").getString("title"));
    }

    @Test
    public void gangsLedAndDaylightSavingOfAPowerStrip() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Power strip");
        // Before any tap, gang 1 shows selected and gang 2 doesn't.
        assertTrue(app.find("ws_3_1").isSelected());
        assertFalse(app.find("ws_3_2").isSelected());
        tap("ws_3_2");
        tap("ws_3_3");
        JSONObject strip = device("A888897AB000002");
        // After the two taps the expected states are gangs 1 and 2 on and gang 3 off, in plug ids
        // "00", "01" and "02".
        assertEquals(List.of("01", "01", "00"), List.of(plug(strip, "00"), plug(strip, "01"), plug(strip, "02")));
        assertTrue(app.find("ws_3_2").isSelected());
        tap("button_top");
        assertEquals("enable", device("A888897AB000002").getString("localalarm"));
        assertTrue(app.find("button_top").isSelected());
        // The clock text starts with a two-digit hour.
        int hour = Integer.parseInt(texts("dst_time").get(0).substring(0, 2));
        tap("dst_button");
        assertTrue(device("A888897AB000002").getBoolean("dst"));
        assertTrue(app.find("dst_button").isActivated());
        app.settle(1200);   // the clock ticks each second
        // Turning DST on moves the clock forward one hour on a 12-hour face, so hour % 12 + 1 is
        // expected: 11 becomes 12, and 12 becomes 1.
        assertEquals(hour % 12 + 1, Integer.parseInt(texts("dst_time").get(0).substring(0, 2)));
    }

    @Test
    public void sensorLocalAlarmAndSensitivity() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Hall motion");
        tap("alarm_image");
        assertEquals("enable", device("A888809AB000005").getString("localalarm"));
        tap("button_top");
        // Each tap on button_top raises sensitivity one step, "1" and then "2".
        assertEquals("1", device("A888809AB000005").getString("sensitivity"));
        tap("button_top");
        assertEquals("2", device("A888809AB000005").getString("sensitivity"));
    }

    @Test
    public void photoIsCroppedToTheCardAndUploaded() throws Exception {
        // A 400 x 400 solid blue PNG is written to a temp file, to be handed to the screen as the
        // chosen photo.
        File photo = File.createTempFile("photo", ".png");
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        openDevices("alice@example.com", "alice123");
        openDevice("Fridge thermometer");
        tap("device_detail_change_photo");   // the camera and storage were allowed at the start
        app.photo(photo.getPath());
        // Polls for up to 10000 ms until picUrl starts with "pic/". JSONException is checked, so
        // the lambda wraps it in IllegalStateException.
        until(10000, () -> {
            try {
                return device("A888808AB000011").getString("picUrl").startsWith("pic/");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        try (InputStream in = new URL(cloud.url() + device("A888808AB000011").getString("picUrl")).openStream()) {
            Bitmap uploaded = BitmapFactory.decodeStream(in);
            // 4 x height = 3 x width means a 4:3 image, for example 400 x 300, so the square photo
            // was cropped before upload.
            assertEquals(4 * uploaded.getHeight(), 3 * uploaded.getWidth());
        }
    }

    @Test
    public void colourBulbAnswersTheDirectControlProbe() throws Exception {
        // The flag is static and so survives between tests in one run. It is cleared first, so
        // only this screen's probe can set it.
        DeviceDetailActivity.DIRECT_CONTROL_AVAILABLE = false;
        DeviceStandin bulb = new DeviceStandin("A888826AB000010", cloud.url(), "alice@example.com", false, 7200, 0).start();
        try {
            openDevices("alice@example.com", "alice123");
            openDevice("Colour bulb");
            // Waits up to 10000 ms for the detail screen's probe to find the bulb and set the
            // flag.
            until(10000, () -> DeviceDetailActivity.DIRECT_CONTROL_AVAILABLE);
            // The address the probe found is the local host's.
            assertEquals("127.0.0.1", DeviceDetailActivity.DIRECT_CONTROL_IP);
            assertTrue(DeviceDetailActivity.DIRECT_CONTROL_AVAILABLE);
            tap("device_type_image");
            assertEquals("01", plug(device("A888826AB000010"), "00"));
            assertEquals(1, shown("device_type_image_light_color"));
            // an older lamp opened next has no direct control: its power button still works
            tap("Device_detail_backBtn");
            tap("\"OK\"");
            openDevice("Bedside lamp");
            assertNull(DeviceDetailActivity.DIRECT_CONTROL_IP);
            tap("device_type_image");
            assertEquals("01", plug(device("A888822AB000009"), "00"));
            // a code-24 lamp's page draws like a code-22 one and closes its spinner
            tap("Device_detail_backBtn");
            tap("\"OK\"");
            openDevice("Living room lamp");
            app.settle(700);
            // After 700 ms the code-24 lamp's page must have closed its progress dialog.
            assertFalse(((DeviceDetailActivity) app.current()).progressDialog.isShowing());
        } finally {
            bulb.stop();
        }
    }

    @Test
    public void plotDrawsTheSocketsReadings() {
        openDevices("alice@example.com", "alice123");
        openDevice("Desk socket");
        // button_bottom opens SocketPlotActivity, which loads graph.htm from the app's assets.
        tap("button_bottom");
        app.settle(1500);
        assertTrue(app.current() instanceof SocketPlotActivity);
        WebView graph = (WebView) app.find("socket_plot_webview");
        assertEquals("file:///android_asset/graph.htm", shadowOf(graph).getLastLoadedUrl());
        // shown returns 0 for the no-data view here, since the socket has readings.
        assertEquals(0, shown("socket_plot_noData"));
        SocketPlotActivity plot = (SocketPlotActivity) app.current();   // each reading has its own time
        // Equal sizes mean that every reading got its own entry in map and none was merged into
        // another.
        assertEquals(plot.readings.length(), plot.map.size());
    }
}
