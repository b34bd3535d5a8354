/*
 * Opens single device screens from the Devices tab and checks each page against both the visible
 * text and the cloud's stored state. Temperature bounds are read back with ask() from the
 * user-dependent data endpoint, and socket timers from the socket's record. After confirming a
 * timer, the tests poll with until() until RuleTimerActivity is no longer current. Moving from one
 * device to another goes through the back button and an "OK" confirmation before openDevice() is
 * called again.
 */
package hk.com.quavonex.netzhome.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import hk.com.quavonex.netzhome.Activity.DeviceJobs;
import hk.com.quavonex.netzhome.Activity.RuleTimerActivity;

/**
 * The device screen's pages: J19 and J38 temperature and alert bounds, J39-J40 timers and mute
 * times, J41 history, J43-J44 smart-button scenes.
 */
public class DevicePagesJobsTest extends DeviceJobs {

    /**
     * Asks the cloud for the thermometer's user-dependent data and returns one key of the JSON
     * reply as a string, such as a trigger bound.
     */
    private String bound(String key) throws Exception {
        return new JSONObject(ask("smart/device/get_user_dependent_data", "deviceId", "A888808AB000011")).getString(key);
    }

    /** The desk socket's first timer as the cloud stand-in keeps it. */
    private String firstTimer() {
        try {
            return device("A888890AB000001").getJSONObject("subDevicesFeverData").getJSONObject("00").getJSONArray("timers").getString(0);
        } catch (Exception e) {
            // Wrapping the checked JSON exception means firstTimer() declares none, so it fits
            // inside the condition lambdas passed to until().
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void temperatureInEitherUnitAndAlertBoundsOnTheArc() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Fridge thermometer");
        // Celsius shows without a decimal; after the unit switch, 25 × 9 / 5 + 32 gives 77.0˚F.
        assertEquals(List.of("25˚C"), texts("temp"));
        tap("temp_unit");
        assertEquals(List.of("77.0˚F"), texts("temp"));
        // The default bounds are the arc's ends, -40˚C and 80˚C, which show as -40.0˚F and 176.0˚F
        // (80 × 9 / 5 + 32 = 176).
        assertEquals(List.of("-40.0˚F", "176.0˚F"), List.of(texts("lower_bond").get(0), texts("upper_bond").get(0)));
        tap("edit_Temp");
        // the 270-degree arc runs from 0 (-40˚C, lower left) over the top to 120 (80˚C, lower right)
        app.move("temp_DualSeekArc", "0.25,0.75", "0.37,0.18");   // lower bound to 50: 10˚C
        app.move("temp_DualSeekArc", "0.75,0.75", "0.75,0.25");   // upper bound to 80: 40˚C
        app.settle(700);
        // 10˚C is 50.0˚F, and 40˚C is 104.0˚F (40 × 9 / 5 + 32).
        assertEquals(List.of("50.0˚F", "104.0˚F"), List.of(texts("lower_bond").get(0), texts("upper_bond").get(0)));
        // The stored bounds are arc values, not degrees: 50 and 80 on the 0 to 120 scale, which
        // are 10˚C and 40˚C after subtracting 40.
        assertEquals(List.of("50", "80"), List.of(bound("F_INTERNAL_TRIGGER_BELOW"), bound("F_INTERNAL_TRIGGER_ABOVE")));
        app.move("temp_DualSeekArc", "0.37,0.18", "0.8,0.5");     // the lower bound stops at the upper one
        app.settle(700);
        // Dragged past the upper bound, the lower bound is stored as 80, the same value as the
        // upper one.
        assertEquals("80", bound("F_INTERNAL_TRIGGER_BELOW"));
        tap("temp_unit");
        // Both bounds now read 40˚C, again in Celsius without a decimal.
        assertEquals(List.of("40˚C", "40˚C"), List.of(texts("lower_bond").get(0), texts("upper_bond").get(0)));
    }

    @Test
    public void timersOfASocketAndMuteTimesOfASensor() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Desk socket");
        tap("\"1.\"");
        // The confirm button stays hidden until at least one weekday is chosen.
        assertEquals(0, shown("timer_confirm_btn"));   // no weekday yet
        app.tap("timer_picker_start_hour", "0.5,0.9");   // 12 AM -> 1 AM
        // The start minute, the end hour and the end am/pm are each stepped by one in the same
        // way, giving the 1:01 AM - 1:00 PM checked below.
        app.tap("timer_picker_start_minute", "0.5,0.9");
        app.tap("timer_picker_to_hour", "0.5,0.9");
        app.tap("timer_picker_to_am_pm", "0.5,0.9");
        tap("timer_mon_btn");
        tap("timer_fri_btn");
        tap("timer_confirm_btn");
        until(10000, () -> !(app.current() instanceof RuleTimerActivity));   // the cloud's reply closes it
        assertEquals("1:01 AM - 1:00 PM", texts("lblDetail").get(0));
        assertEquals("00A201011300", firstTimer());
        // Switching the timer off changes the day byte from A2 to 22. That clears the top bit, the
        // same bit getIsEnable reads in NexusWPDeviceTest.
        tap("btnSwitch");
        until(10000, () -> firstTimer().equals("002201011300"));   // the app's request has reached the cloud
        assertEquals("002201011300", firstTimer());

        // Leaving the device screen asks for a confirmation, answered with OK.
        tap("Device_detail_backBtn");
        tap("\"OK\"");
        openDevice("Front door");
        // The sensor's mute times are reached through cursor_text1 before the first slot is
        // picked.
        tap("cursor_text1");
        tap("\"1.\"");
        tap("timer_sun_btn");
        tap("timer_confirm_btn");
        until(10000, () -> !(app.current() instanceof RuleTimerActivity));
        // Only the first entry of the comma-separated not_in_alert list is checked. With only
        // Sunday picked and the pickers untouched, that entry spans 12:00 AM to 12:00 AM.
        assertTrue(device("A888806AB000004").getString("not_in_alert").startsWith("008100000000,"));
        assertEquals("12:00 AM - 12:00 AM", texts("lblDetail").get(0));
    }

    @Test
    public void historyListsEachSensorsEvents() {
        openDevices("alice@example.com", "alice123");
        openDevice("Front door");
        // Waits for the history rows, which appear some time after the device screen opens.
        waitFor("history_listitem_status");
        // Each sensor lists only its own events: two for the door, one for the motion sensor.
        assertEquals(List.of("Closed", "Opened"), texts("history_listitem_status"));
        tap("Device_detail_backBtn");
        tap("\"OK\"");
        openDevice("Hall motion");
        waitFor("history_listitem_status");
        assertEquals(List.of("Alert"), texts("history_listitem_status"));
    }

    @Test
    public void smartButtonGetsANewAndAnExistingSceneAndLosesOne() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Smart button");
        tap("\"Add scene\"");             // one click
        tap("\"Add scene\"");             // a new scene
        app.type("activity_create_scene_editText_name", "Good night");
        tap("activity_create_scene_nextBtn");
        // Polls until the new scene fills the first slot, with the second slot still offering "Add
        // scene".
        until(10000, () -> texts("scene_listitem_horizontal_text").equals(List.of("Good night", "Add scene")));
        tap("\"Add scene\"");             // double click: the scene made before
        app.settle(700);
        tap("\"Good night\"");
        // After the existing scene is picked for the double click, both slots show it.
        until(10000, () -> texts("scene_listitem_horizontal_text").equals(List.of("Good night", "Good night")));
        // The cloud keeps the double-click scene under deviceScene2.
        assertEquals("Good night", device("A88881AAB000006").getJSONObject("deviceScene2").getString("name"));
        app.swipe("\"Good night\"", -300);   // the one-click row swipes open
        tap("scene_listitem_horizontal_delete");
        tap("custom_delete_dialog_btn_yes");
        // Deleting the one-click scene empties only the first slot: deviceScene1 becomes null
        // while the second slot keeps its scene.
        assertEquals(List.of("Add scene", "Good night"), texts("scene_listitem_horizontal_text"));
        assertTrue(device("A88881AAB000006").isNull("deviceScene1"));
    }
}
