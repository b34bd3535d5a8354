/*
 * Checks device sharing from both sides, using the device screens reached through the inherited
 * openDevices. The first test shares two devices through the owner's UI, then reads the receiver's
 * pending share from the cloud with askAs. The second test creates a share of four devices through
 * the cloud API, then rejects one, accepts one and accepts the rest in the receiver's profile
 * screens. The userId helper logs in through askAs to get the id that askAs needs to act as
 * another account.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import hk.com.quavonex.netzhome.Model.Common;

/** J20 share devices by e-mail, J21 accept all received shares, J22 accept or reject one. */
public class SharingJobsTest extends DeviceJobs {

    private String userId(String email, String password) throws Exception {
        // Logging in with an empty acting id returns the account's userId, which later askAs calls
        // pass to act as that user.
        return new JSONObject(askAs("", "smart/user/login", "username", email, "password", password)).getString("userId");
    }

    @Test
    public void selectedDevicesAreSharedWithAKnownUser() throws Exception {
        openDevices("alice@example.com", "alice123");
        String brand = Common.AppID;
        // Common.AppID is a static field, so the previous value is kept here and restored in
        // finally; otherwise later tests in the same process would still see 110.
        Common.AppID = "110";   // brand 200 hides the share row; 110 (the start's APP_ID=110) shows it
        try {
            app.pick("fragment_grid_view_tabLayout", 1);
            app.settle(700);
            tap("action_bar_editBtn");
            tap("bottom_sheet_shareDevice");
            tap("\"Desk socket\"");
            tap("\"Power strip\"");
            tap("action_bar_done_textView");
            // Pressing done with two devices selected opens a single dialog titled Share devices.
            assertEquals(List.of("Share devices"), texts("txt_dia"));
            app.type("custom_share_dialog_editText", "nobody@example.com");
            app.settle(700);
            tap("custom_share_dialog_btn_yes");
            assertEquals("User not found", ShadowToast.getTextOfLatestToast());
            // After the unknown address fails, done is tapped again to reopen the dialog.
            tap("action_bar_done_textView");
            app.type("custom_share_dialog_editText", "Bob@Example.com");
            app.settle(700);
            tap("custom_share_dialog_btn_yes");
            // The address is typed in mixed case, and the toast reports it in lower case.
            assertEquals("Device shared with bob@example.com", ShadowToast.getTextOfLatestToast());
        } finally {
            Common.AppID = brand;
        }
        String pending = askAs(userId("bob@example.com", "bob12345"), "smart/share/getShare");
        // Both selected devices are pending for the receiver, in the order in which they were
        // picked.
        assertEquals("[\"A888890AB000001\",\"A888897AB000002\"]", new JSONObject(pending).getJSONArray("deviceid").toString());
    }

    @Test
    public void receivedDevicesAreRejectedAcceptedOneByOneOrAllAtOnce() throws Exception {
        askAs(userId("alice@example.com", "alice123"), "smart/share/shareDevice",
                "email", "bob@example.com", "deviceId", "A888890AB000001,A888897AB000002,A888806AB000004,A888809AB000005");
        openDevices("bob@example.com", "bob12345");
        tap("menu_profile_text");
        // The received count can appear late, so until waits up to 10 s for it to read 4.
        until(10000, () -> texts("profile_received_count").equals(List.of("4")));
        assertEquals(List.of("4"), texts("profile_received_count"));
        tap("profile_received_device");
        app.settle(700);
        assertEquals(4, texts("received_devices_id").size());
        tap("received_devices_reject");
        tap("received_devices_accept");
        // Reject and accept each act on a single row, leaving two of the four.
        assertEquals(2, texts("received_devices_id").size());
        tap("received_devices_accept_all");
        assertEquals(0, texts("received_devices_id").size());
        List<String> titles = titles();
        assertTrue(titles.containsAll(List.of("Thermometer", "Power strip", "Front door", "Hall motion")));
        // Desk socket must be missing, so the rejected share is the one for that device.
        assertFalse(titles.contains("Desk socket"));
    }
}
