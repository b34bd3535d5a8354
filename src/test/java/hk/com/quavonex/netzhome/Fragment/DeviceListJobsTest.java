/*
 * Drives the Devices tab through the shared DeviceJobs helpers. Each test signs in as the seeded
 * user and switches pages of the tab layout with page(). Tests act by view id or by quoted visible
 * text. Each then checks two things: what the list shows, and what the cloud's device record
 * holds, read back through device() and titles(). The expected titles show the page order: page 0
 * lists every device with its state, page 1 the plugs, page 2 the lights and page 3 the sensors.
 */
package hk.com.quavonex.netzhome.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hk.com.quavonex.netzhome.Activity.DeviceJobs;

/** J23-J28: the Devices tab's pages, long-press control, reorder, delete, and clearing sensor alarms. */
public class DeviceListJobsTest extends DeviceJobs {

    /**
     * Selects the tab at this index, then waits 700 ms before the next lookup reads the page's
     * list.
     */
    private void page(int tab) {
        app.pick("fragment_grid_view_tabLayout", tab);
        app.settle(700);
    }

    @Test
    public void theLightAndSensorPagesListTheirKindAndAllShowsTheirState() {
        openDevices("alice@example.com", "alice123");
        // subList(0, 4) compares only the first four rows of the All page, so any rows after them
        // do not affect the check.
        assertEquals(List.of("Desk socket", "Power strip", "Twin switch", "Living room lamp"),
                texts("all_device_listitem_title").subList(0, 4));
        // The status column lines up row by row with the titles above: the socket and the strip
        // read On, the switch and the lamp read Off.
        assertEquals(List.of("On", "On", "Off", "Off"), texts("all_device_listitem_status").subList(0, 4));
        page(2);
        assertEquals(List.of("Living room lamp", "Bedside lamp", "Colour bulb", "Porch lamp"), texts("device_listitem_grid_device_title"));
        page(3);
        assertEquals(List.of("Front door", "Hall motion", "Smart button", "Fridge thermometer", "Aquarium probe"),
                texts("device_listitem_grid_device_title"));
    }

    @Test
    public void longPressSwitchesPlugsAndSetsSensorModes() throws Exception {
        openDevices("alice@example.com", "alice123");
        page(1);
        app.longClick("\"Desk socket\"");
        tap("\"Off\"");
        // Counting windows before the second long press lets the check below tell that no dialog
        // or menu opened for the strip.
        int windows = app.windows().size();
        app.longClick("\"Power strip\"");
        app.settle(300);
        assertEquals(windows, app.windows().size());   // the 3-gang strip offers no actions
        page(3);
        app.longClick("\"Front door\"");
        tap("\"Silent\"");
        // The socket's sub-device "00" reads L "00" after the Off choice, and Front door's record
        // keeps the Silent choice as its notice_mode.
        assertEquals("00", device("A888890AB000001").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
        assertEquals("SILENT", device("A888806AB000004").getString("notice_mode"));
        page(0);
        // Back on the All page, the socket now reads Off while the strip stays On.
        assertEquals(List.of("Off", "On"), texts("all_device_listitem_status").subList(0, 2));
    }

    @Test
    public void editOrderDragsACardAndKeepsTheNewOrder() throws Exception {
        openDevices("alice@example.com", "alice123");
        page(1);
        tap("action_bar_editBtn");
        tap("bottom_sheet_editOrder");
        // Drags the first card's handle to position 2. Desk socket, Power strip, Twin switch
        // becomes Power strip, Twin switch, Desk socket.
        app.drag("fragment2_recyclerview", "device_listitem_grid_drag_handle", 0, 2);
        tap("action_bar_done_textView");
        assertEquals(List.of("Power strip", "Twin switch", "Desk socket"), texts("device_listitem_grid_device_title"));
        // titles() gives the stored order, and only relative positions are compared, so other
        // devices placed between these three don't matter.
        List<String> titles = titles();
        assertTrue(titles.indexOf("Power strip") < titles.indexOf("Twin switch") && titles.indexOf("Twin switch") < titles.indexOf("Desk socket"));
    }

    @Test
    public void deleteWantsASelectionThenRemovesTheChosenDevices() throws Exception {
        openDevices("alice@example.com", "alice123");
        page(2);
        tap("action_bar_editBtn");
        tap("bottom_sheet_deleteDevice");
        // Confirming with nothing picked must raise the toast, after which delete mode is entered
        // again and two lights are picked.
        tap("action_bar_done_textView");
        assertEquals("No device selected", ShadowToast.getTextOfLatestToast());
        tap("action_bar_editBtn");
        tap("bottom_sheet_deleteDevice");
        tap("\"Living room lamp\"");
        tap("\"Bedside lamp\"");
        tap("action_bar_done_textView");
        // The dialog title counts the picked lights, two here.
        assertEquals(List.of("Delete 2 light(s)?"), texts("custom_delete_dialog_title"));
        tap("custom_delete_dialog_btn_yes");
        // Polls for up to 10 s, because the removal is not reflected in the list at once.
        until(10000, () -> texts("device_listitem_grid_device_title").size() == 2);
        assertEquals(List.of("Colour bulb", "Porch lamp"), texts("device_listitem_grid_device_title"));
        assertFalse(titles().contains("Bedside lamp") || titles().contains("Living room lamp"));
    }

    @Test
    public void resetClearsTheSensorAlarms() throws Exception {
        openDevices("alice@example.com", "alice123");
        page(3);
        // Two sensors on the sensor page start with their alarm background showing.
        assertEquals(2, shown("device_listitem_grid_alarmBG"));
        tap("action_bar_resetBtn");
        app.settle(1500);
        assertEquals(0, shown("device_listitem_grid_alarmBG"));
        // After the reset, the change field of the sensor's cloud record is empty.
        assertTrue(device("A888806AB000004").getString("change").isEmpty());
    }
}
