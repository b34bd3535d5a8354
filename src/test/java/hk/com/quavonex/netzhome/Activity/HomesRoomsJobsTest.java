/*
 * Drives the app's Homes tab through the `app` helper, from log-in to editing homes and rooms, and
 * checks what the screens show and what the cloud then returns. `seed()` adds three devices and
 * two homes to the base seed: Kettle socket and Back door sit in no room, and Bedside lamp joins
 * the Living room. Each test logs in afresh through `openHomes`, `openHomeSettings` or `openRoom`
 * and lets the app settle after taps whose result loads or saves asynchronously. It then reads
 * back through `cloud`, `homeId` and the static `device` lookup, which go by list position or
 * title, so the assertions depend on the seeded order.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import start.AppTest;

/** J52-J65: Alice's two homes (Town flat: Living room with two sockets, two lights and two sensors, Kitchen, Bedroom; Cottage: Garden). */
public class HomesRoomsJobsTest extends AppTest {

    @Override
    protected String seed() throws IOException {
        // Any JSON parse failure is wrapped in `IOException`, the only exception `seed()`
        // declares.
        try {
            JSONObject seed = new JSONObject(super.seed());
            // The literals leave names and most values unquoted, which org.json's lenient
            // tokenizer reads as strings. The three added devices belong to the same user as the
            // seeded ones.
            seed.getJSONArray("devices")
                    .put(new JSONObject("{id: A888890AB000011, username: 'alice@example.com', title: 'Kettle socket'}"))
                    .put(new JSONObject("{id: A888824AB000012, username: 'alice@example.com', title: 'Bedside lamp'}"))
                    .put(new JSONObject("{id: A888806AB000013, username: 'alice@example.com', title: 'Back door'}"));
            // `put` replaces whatever the base seed holds under "homes". The first home listed
            // becomes index 0 for `homeId`. Only Bedside lamp of the three new devices is placed
            // in a room, so Kettle socket and Back door stay roomless for j65 and outside the
            // Living room for j61 and j62.
            seed.put("homes", new JSONArray("[{username: 'alice@example.com', name: 'Town flat', rooms: ["
                    + "{name: 'Living room', type: '11', devices: [A888890AB000001, A888897AB000002, A888824AB000003,"
                    + " A888824AB000012, A888806AB000004, A888809AB000005]}, {name: Kitchen, type: '9'}, {name: Bedroom, type: '3'}]},"
                    + " {username: 'alice@example.com', name: Cottage, rooms: [{name: Garden, type: '7'}]}]"));
            return seed.toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    @Test
    public void j52TheHomesTabShowsTheFirstHomesRoomsAndTheHomeListSwitchesHome() {
        openHomes();
        assertEquals(List.of("Town flat"), texts("fragment_room_homeText"));
        assertEquals(List.of("Living room", "Kitchen", "Bedroom"), texts("room_lisitem_title"));
        // Tapping the home name opens the home list, which ends with a "Home settings" entry after
        // the homes.
        app.click("fragment_room_homeText");
        app.settle(300);
        assertEquals(List.of("Town flat", "Cottage", "Home settings"), texts("home_list_item_text"));
        // Entry 1 is Cottage, the second home.
        app.pick("bubble_bottom", 1);
        app.settle(1000);
        assertEquals(List.of("Cottage"), texts("fragment_room_homeText"));
        assertEquals(List.of("Garden"), texts("room_lisitem_title"));
        // Picking a home closes the list, so none of its rows remain.
        assertEquals(List.of(), texts("home_list_item_text"));
    }

    @Test
    public void j53AHomeIsAddedWithItsPhotoAfterAnEmptyNameIsRefused() throws Exception {
        openHomeSettings();
        app.click("homeSetting_listitem_add");
        app.settle(500);
        // An empty name is refused with a toast, and the add screen stays open for the second try.
        app.type("add_home_edit_name", "");
        app.click("add_home_doneBtn");
        app.settle(500);
        assertEquals("Please enter a home name", ShadowToast.getTextOfLatestToast());
        app.type("add_home_edit_name", "Beach house");
        choosePhoto("btnAddHomeImage");
        app.click("add_home_doneBtn");
        app.settle(1500);
        assertTrue(app.current() instanceof HomeSettingActivity);
        assertEquals(List.of("Town flat", "Cottage", "Beach house"), texts("homeSetting_listitem_home_name"));
        // The new home is appended, so it is entry 2 after the two seeded homes. A non-empty
        // `thumbnail_modify_time` shows that the photo reached the cloud.
        assertFalse(cloud("smart/place_group/list").getJSONObject(2).optString("thumbnail_modify_time").isEmpty());
    }

    @Test
    public void j54AHomeIsRenamedAndGetsAPhotoAfterATooLongNameIsRefused() throws Exception {
        openHomeSettings();
        app.click("\"Town flat\"");
        app.settle(500);
        assertEquals("Town flat", ((EditText) app.find("add_home_edit_name")).getText().toString());
        // This name is 21 characters long and is refused with the same toast as an empty one.
        app.type("add_home_edit_name", "A name of twenty-one!");
        app.click("add_home_doneBtn");
        app.settle(500);
        assertEquals("Please enter a home name", ShadowToast.getTextOfLatestToast());
        app.type("add_home_edit_name", "Flat");
        choosePhoto("btnAddHomeImage");
        app.click("add_home_doneBtn");
        app.settle(1500);
        assertEquals(List.of("Flat", "Cottage"), texts("homeSetting_listitem_home_name"));
        // Going back shows the renamed home on the Homes tab.
        app.click("home_setting_backBtn");
        app.settle(1500);
        assertEquals(List.of("Flat"), texts("fragment_room_homeText"));
        assertFalse(cloud("smart/place_group/list").getJSONObject(0).optString("thumbnail_modify_time").isEmpty());
    }

    @Test
    public void j55HomesAreDeletedBySwipeAndFromTheirEditScreen() {
        openHomeSettings();
        // A leftward swipe of 200 px on the row reveals its delete button.
        app.swipe("\"Cottage\"", -200);
        app.settle(500);
        app.click("home_setting_listitem_delete");
        app.settle(300);
        assertEquals(List.of("Delete Cottage?"), texts("custom_delete_dialog_title"));
        app.click("custom_delete_dialog_btn_yes");
        app.settle(1000);
        assertEquals(List.of("Town flat"), texts("homeSetting_listitem_home_name"));
        app.click("\"Town flat\"");
        app.settle(500);
        // The edit screen deletes without the confirmation dialog the swipe path showed.
        app.click("add_home_deleteBtn");
        app.settle(1500);
        assertEquals(List.of(), texts("homeSetting_listitem_home_name"));
        app.click("home_setting_backBtn");
        app.settle(1500);
        // With no home left, the Homes tab offers only "Add home".
        assertEquals(List.of("Add home"), texts("fragment_room_add_layout_text"));
    }

    @Test
    public void j56HomesAreReorderedByDraggingAndTheOrderIsKept() {
        openHomeSettings();
        app.click("home_setting_editBtn");
        // In edit mode, the drag handle of row 1 (Cottage) is moved to position 0.
        // `home_setting_textBtn` then saves the new order.
        app.drag("home_setting_recyclerView", "drag_handle", 1, 0);
        app.settle(500);
        app.click("home_setting_textBtn");
        app.settle(1500);
        assertEquals(List.of("Cottage", "Town flat"), texts("homeSetting_listitem_home_name"));
        app.click("home_setting_backBtn");
        app.settle(1500);
        // The Homes tab's home list shows the new order too, so the order was stored and not only
        // redrawn.
        app.click("fragment_room_homeText");
        app.settle(300);
        assertEquals(List.of("Cottage", "Town flat", "Home settings"), texts("home_list_item_text"));
    }

    @Test
    public void j57RoomsAreReorderedByDraggingAndTheOrderIsKept() throws Exception {
        openHomes();
        app.click("fragment_room_settingBtn");
        app.settle(300);
        app.click("bottom_sheet_editOrder_ll");
        app.settle(300);
        // Row 0 (Living room) is dragged to position 2, the last of three.
        app.drag("fragment_room_recyclerView", "room_listitem_drag", 0, 2);
        app.settle(500);
        app.click("fragment_room_textBtn");
        app.settle(1500);
        assertEquals(List.of("Kitchen", "Bedroom", "Living room"), texts("room_lisitem_title"));
        // The settings button is visible again after saving, which means the order edit mode has
        // ended.
        assertEquals(View.VISIBLE, app.find("fragment_room_settingBtn").getVisibility());
        JSONArray rooms = cloud("smart/place_group_room/list", "place_group_id", homeId(0));
        assertEquals("Living room", rooms.getJSONObject(2).getString("name"));
    }

    @Test
    public void j58ARoomIsAddedWithIconAndPhotoAfterAnEmptyNameIsRefused() throws Exception {
        openHomes();
        app.click("fragment_room_addBtn");
        app.settle(500);
        app.type("add_room_edit_name", "");
        app.click("add_room_doneBtn");
        app.settle(500);
        // Unlike the home screen, the room screen reports an empty name as an error on the field
        // rather than as a toast.
        assertEquals("Please enter a name", ((EditText) app.find("add_room_edit_name")).getError().toString());
        app.type("add_room_edit_name", "Office");
        app.click("add_room_icon_imageView");
        app.settle(500);
        // Icon position 12 is expected back as room type "12", so the chosen position is what the
        // cloud stores.
        app.pick("fragment_bubble_select_icon_recyclerView", 12);
        app.settle(300);
        choosePhoto("add_room_edit_photo");
        app.click("add_room_doneBtn");
        app.settle(1500);
        assertEquals(List.of("Living room", "Kitchen", "Bedroom", "Office"), texts("room_lisitem_title"));
        // Office is the fourth room of the first home, after the three seeded ones.
        JSONObject office = cloud("smart/place_group_room/list", "place_group_id", homeId(0)).getJSONObject(3);
        assertEquals("12", office.getString("type"));
        assertFalse(office.optString("thumbnail_modify_time").isEmpty());
    }

    @Test
    public void j59ARoomIsRenamedAfterATooLongNameAndGetsAnotherIcon() throws Exception {
        openRoom("Kitchen");
        app.click("room_detail_editBtn");
        app.settle(500);
        assertEquals("Kitchen", ((EditText) app.find("add_room_edit_name")).getText().toString());
        // A 21-character name must leave an error on the field and keep the edit screen open.
        app.type("add_room_edit_name", "A name of twenty-one!");
        app.click("add_room_doneBtn");
        app.settle(500);
        assertNotNull(((EditText) app.find("add_room_edit_name")).getError());
        app.type("add_room_edit_name", "Pantry");
        app.click("add_room_icon_imageView");
        app.settle(500);
        app.pick("fragment_bubble_select_icon_recyclerView", 2);
        app.settle(300);
        app.click("add_room_doneBtn");
        app.settle(1500);
        // Saving an edit returns to the room's detail screen, not to the room list.
        assertTrue(app.current() instanceof RoomDetailActivity);
        app.click("room_detail_backBtn");
        app.settle(1500);
        assertEquals(List.of("Living room", "Pantry", "Bedroom"), texts("room_lisitem_title"));
        // Pantry keeps Kitchen's place at index 1, and icon position 2 is stored as type "2".
        assertEquals("2", cloud("smart/place_group_room/list", "place_group_id", homeId(0)).getJSONObject(1).getString("type"));
    }

    @Test
    public void j60RoomsAreDeletedOnceSomeAreTickedAndFromTheirEditScreen() {
        openHomes();
        app.click("fragment_room_settingBtn");
        app.settle(300);
        app.click("bottom_sheet_deleteDevice_ll");
        app.settle(300);
        // With nothing ticked, the button opens no confirmation dialog.
        app.click("fragment_room_textBtn");
        app.settle(300);
        assertEquals(List.of(), texts("custom_delete_dialog_title"));
        // In delete mode, tapping a room's row ticks it instead of opening it.
        app.click("\"Kitchen\"");
        app.click("\"Bedroom\"");
        app.click("fragment_room_textBtn");
        app.settle(300);
        assertEquals(List.of("Delete this room?"), texts("custom_delete_dialog_title"));
        app.click("custom_delete_dialog_btn_yes");
        app.settle(1500);
        assertEquals(List.of("Living room"), texts("room_lisitem_title"));
        app.click("\"Living room\"");
        app.settle(1000);
        app.click("room_detail_editBtn");
        app.settle(500);
        app.click("add_room_deleteBtn");
        app.settle(1000);
        app.click("room_detail_backBtn");
        app.settle(1500);
        // With no room left, the home offers only "Add room".
        assertEquals(List.of("Add room"), texts("fragment_room_add_layout_text"));
    }

    @Test
    public void j61AllTheRoomsSocketsGoOffAndItsLightsOn() throws Exception {
        openRoom("Living room");
        // Each kind in the Living room counts two devices. Bedside lamp, added by `seed()`, is the
        // second light.
        assertEquals(List.of("2 devices", "2 devices", "2 devices"), texts("room_detail_socket_num", "room_detail_light_num", "room_detail_sensor_num"));
        app.click("room_detail_socket_off");
        app.click("room_detail_light_on");
        app.settle(1500);
        // After the taps, each socket plug's `L` field reads "00" and each light's reads "01", as
        // asserted below.
        JSONArray devices = cloud("smart/device/deviceList");
        assertEquals("00", device(devices, "Desk socket").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
        // The Power strip has three plugs, "00" to "02", and every one of them is switched.
        for (String plug : new String[]{"00", "01", "02"})
            assertEquals("00", device(devices, "Power strip").getJSONObject("subDevicesFeverData").getJSONObject(plug).getString("L"));
        assertEquals("01", device(devices, "Living room lamp").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
        // Bedside lamp is lit because `seed()` put it in the Living room.
        assertEquals("01", device(devices, "Bedside lamp").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
        assertEquals("00", device(devices, "Kettle socket").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
    }

    @Test
    public void j62AllTheRoomsSensorsGetOneNotificationMode() throws Exception {
        openRoom("Living room");
        app.click("room_detail_sensor_notification_mode_silent");
        app.settle(1500);
        JSONArray devices = cloud("smart/device/deviceList");
        assertEquals("SILENT", device(devices, "Front door").getString("notice_mode"));
        assertEquals("SILENT", device(devices, "Hall motion").getString("notice_mode"));
        // Back door is in no room, so it keeps its notice mode.
        assertEquals("ALERT", device(devices, "Back door").getString("notice_mode"));
    }

    @Test
    public void j63TheRoomsLightsGetAPresetColourAndABrightness() throws Exception {
        openRoom("Living room");
        app.click("room_detail_light_color_edit");
        app.settle(500);
        app.click("room_color_setting_color2");
        app.settle(500);
        app.slide("room_color_setting_seekBar", 40);
        app.settle(500);
        app.click("room_color_setting_okBtn");
        app.settle(500);
        // The OK button is gone, so the colour dialog has closed.
        assertEquals(List.of(), texts("room_color_setting_okBtn"));
        JSONArray devices = cloud("smart/device/deviceList");
        for (String lamp : new String[]{"Living room lamp", "Bedside lamp"}) {
            JSONObject fever = device(devices, lamp).getJSONObject("deviceFeverData");
            // The colour field must be "02" followed by 20 upper-case hex digits. The message
            // shows the actual value if it does not match.
            assertTrue(fever.getString("N"), fever.getString("N").matches("02[0-9A-F]{20}"));
            // The seek bar was slid to 40, which is stored as BRIGHTNESS "40".
            assertEquals("40", fever.getString("BRIGHTNESS"));
        }
    }

    @Test
    public void j64ARenameSurvivesAnIconAPhotoAndTheEditScreen() throws Exception {
        openRoom("Living room");
        app.click("room_detail_title_ll");
        app.settle(300);
        app.type("custom_rename_dialog_editText", "Lounge");
        app.click("custom_rename_dialog_btn_yes");
        app.settle(1000);
        // The rename dialog updates the title at once.
        assertEquals(List.of("Lounge"), texts("room_detail_title"));
        app.click("room_detail_icon");
        app.settle(500);
        app.pick("fragment_bubble_select_icon_recyclerView", 15);
        app.settle(1000);
        choosePhoto("room_detail_takePhoto");
        // Changing the icon and the photo must not undo the rename on screen.
        assertEquals(List.of("Lounge"), texts("room_detail_title"));
        app.click("room_detail_editBtn");   // the edit screen sends the name and icon it shows
        app.settle(500);
        app.click("add_room_doneBtn");
        app.settle(1500);
        // The renamed Living room is still the first room of the first home.
        JSONObject room = cloud("smart/place_group_room/list", "place_group_id", homeId(0)).getJSONObject(0);
        assertEquals("Lounge", room.getString("name"));
        // Icon position 15 is stored as type "15".
        assertEquals("15", room.getString("type"));
        assertFalse(room.optString("thumbnail_modify_time").isEmpty());
    }

    @Test
    public void j65DevicesInNoRoomAreTickedAndAddedToTheRoom() throws Exception {
        openRoom("Kitchen");
        app.click("room_detail_addBtn");
        app.settle(1000);
        // The first entry is the screen's header. The devices offered are only those in no room,
        // which are the two that `seed()` left roomless.
        assertEquals(List.of("Add devices to the room", "Kettle socket", "Back door"), texts("add_device_to_group_title"));
        // Position 0 of the socket list is Kettle socket and position 0 of the sensor list is Back
        // door.
        app.pick("add_device_to_group_recyclerView_socket", 0);
        app.pick("add_device_to_group_recyclerView_sensor", 0);
        app.settle(300);
        app.click("add_device_to_group_AddBtn");
        List<String> counts = List.of("1 devices", "0 devices", "1 devices");   // by the room screen's 7-s poll
        // The counts change only when the room screen polls, so up to 30 s are allowed.
        until(30000, () -> counts.equals(texts("room_detail_socket_num", "room_detail_light_num", "room_detail_sensor_num")));
        assertTrue(app.current() instanceof RoomDetailActivity);
        assertEquals(counts, texts("room_detail_socket_num", "room_detail_light_num", "room_detail_sensor_num"));
        // Kitchen is room 1 of the first home. The sensor's `place_group_room_id` must now be
        // Kitchen's id.
        String kitchen = cloud("smart/place_group_room/list", "place_group_id", homeId(0)).getJSONObject(1).getString("id");
        assertEquals(kitchen, device(cloud("smart/device/deviceList"), "Back door").getString("place_group_room_id"));
    }

    // --- the way there

    private void openHomes() {
        // After log-in, `menu_group_layout` switches to the Homes tab. The 1.5 s settle lets its
        // homes and rooms load.
        logIn("alice@example.com", "alice123");
        app.click("menu_group_layout");
        app.settle(1500);
    }

    private void openHomeSettings() {
        openHomes();
        app.click("fragment_room_homeText");
        app.settle(300);
        // The home list holds the two seeded homes followed by "Home settings", so "Home settings"
        // is entry 2. It moves if the seed adds or removes a home.
        app.pick("bubble_bottom", 2);
        app.settle(1000);
    }

    private void openRoom(String name) {
        openHomes();
        // The room's row is found by its visible name.
        app.click("\"" + name + "\"");
        app.settle(1500);
    }

    /** Taps the photo control (camera and storage allowed at the start) and answers the picker with a 400 x 300 picture. */
    private void choosePhoto(String control) throws IOException {
        app.click(control);
        app.settle(300);
        // The picture is written to a real temporary PNG file, so the picker answer has a readable
        // path.
        File picture = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        app.photo(picture.getPath());
        // The long settle covers the photo's upload, which the tests then look for as
        // `thumbnail_modify_time`.
        app.settle(1500);
    }

    // --- what the cloud stand-in holds

    private String homeId(int index) throws Exception {
        // The index follows the cloud's current home order, so it can change after a reorder or a
        // deletion.
        return cloud("smart/place_group/list").getJSONObject(index).getString("id");
    }

    private static JSONObject device(JSONArray devices, String title) throws Exception {
        // The first device whose title matches exactly is returned.
        for (int i = 0; i < devices.length(); i++)
            if (devices.getJSONObject(i).getString("title").equals(title)) return devices.getJSONObject(i);
        // An unknown title fails the test and names that title.
        throw new AssertionError("no device " + title);
    }

    /** Alice's list reply (resData) of a path, asked as the app asks. */
    private JSONArray cloud(String path, String... fields) throws Exception {
        // The path and the name and value fields go to `ask` unchanged, and the reply text must be
        // a JSON array.
        return new JSONArray(ask(path, fields));
    }
}
