/*
 * Feeds push data messages to the app and taps the notifications they post. One test checks that
 * the device screen opens with the device's name, and that leaving it returns to the list with
 * that device first. The other checks that a push for a device outside the signed-in list shows
 * its screen only until the menu replaces it.
 */
package hk.com.quavonex.netzhome.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Activity.DeviceJobs;
import hk.com.quavonex.netzhome.Activity.MenuActivity;

/** J45: alarm pushes show as notifications and open their device. */
public class PushJobsTest extends DeviceJobs {

    /**
     * String.valueOf turns a notification without text into "null", so lookups miss it instead of
     * throwing.
     */
    private List<String> notifications() {
        List<String> texts = new ArrayList<>();
        for (Notification n : app.notifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    @Test
    public void alarmPushesShowAndOpenTheirDevices() {
        openDevices("alice@example.com", "alice123");
        app.push("device_id=A888806AB000004", "msg=Front door opened", "sound=alert");
        assertTrue(notifications().contains("Front door opened"));
        app.openNotification("Front door opened");
        waitFor("cursor_text0");
        assertEquals(List.of("Front door"), texts("detail_name"));
        tap("Device_detail_backBtn");   // back from a push goes to the device's page of the list
        tap("\"OK\"");
        assertTrue(app.current() instanceof MenuActivity);
        assertEquals("Front door", texts("device_listitem_grid_device_title").get(0));
    }

    @Test
    public void aPushForADeviceNotInTheListClosesItsScreen() {
        openDevices("alice@example.com", "alice123");
        app.push("device_id=A888808AB000007", "msg=Thermometer too warm");   // Bob's
        app.openNotification("Thermometer too warm");
        assertTrue(app.current() instanceof DeviceDetailActivity);
        // Runs the main looper for three seconds, long enough for the screen to close itself.
        app.settle(3000);
        assertTrue(app.current() instanceof MenuActivity);
    }
}
