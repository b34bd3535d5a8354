/*
 * Drives the Scenes tab through taps and typing, then checks both what the screen shows and what
 * the cloud stores by reading scenes back through view and ask. Every test first calls openScenes,
 * which logs in and switches to the scenes tab through the inherited open, so each test starts
 * from the two seeded scenes. The actions helper flattens a scene's sceneActions into "title:
 * actions" strings, so one assertEquals can compare a whole scene's stored effect. The order of
 * that list is the order in which the cloud returns the actions.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * J66-J74, the Scenes tab from the start: list, create, run, rename and icon, add, edit and delete
 * actions, reorder, delete scenes. Seeded scenes: Good night (Desk socket off, Front door alert),
 * Movie (Living room lamp on, red).
 */
public class SceneJobsTest extends SceneRuleJobs {

    private void openScenes() {
        open("menu_scene_text");
    }

    /**
     * Looks a scene up by its current name, so a test that renames a scene must look it up by the
     * new name afterwards.
     */
    private JSONObject scene(String name) throws Exception {
        return view("scene", name);
    }

    /** The scene's actions as "device title: actions". */
    private List<String> actions(String name) throws Exception {
        // getJSONArray throws if the scene has no sceneActions key, so this helper only suits
        // scenes that the cloud returns with that array.
        JSONArray actions = scene(name).getJSONArray("sceneActions");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < actions.length(); i++)
            out.add(actions.getJSONObject(i).getJSONObject("userdevice").getString("title") + ": " + actions.getJSONObject(i).getString("actions"));
        return out;
    }

    @Test
    public void listShowsTheScenes() {
        openScenes();
        // room_lisitem_title is the row title id that the scene list uses, and the two seeded
        // scenes must appear in exactly this order.
        assertEquals(List.of("Good night", "Movie"), texts("room_lisitem_title"));
    }

    @Test
    public void createAsksForANameThenOpensTheNewScene() throws Exception {
        openScenes();
        tap("fragment_scene_addBtn");
        // Pressing next while the name is still empty must not move on: the name field has to
        // carry an error.
        tap("activity_create_scene_nextBtn");
        assertNotNull(((EditText) app.find("activity_create_scene_editText_name")).getError());
        app.type("activity_create_scene_editText_name", "Wake up");
        tap("activity_create_scene_icon");
        // The icon labelled Morning is chosen here, and the last assertion expects it to be stored
        // on the cloud as icon "2".
        tap("\"Morning\"");
        tap("activity_create_scene_nextBtn");
        // A successful create replaces the name screen with the detail screen of the new scene,
        // already filled with the typed name.
        assertTrue(app.current() instanceof SceneDetailActivity);
        assertEquals("Wake up", ((TextView) app.find("scene_detail_editText_name")).getText().toString());
        assertEquals("2", scene("Wake up").getString("icon"));
    }

    @Test
    public void theNameScreenInEditModeChangesThatSceneAndAddsNone() throws Exception {
        openScenes();
        // The name screen is started directly with isEdit and the scene's id, the extras that put
        // it into edit mode for an existing scene.
        app.current().startActivity(new Intent(app.context, CreateSceneActivity.class)
                .putExtra("isEdit", true).putExtra("scene_id", scene("Movie").getString("id")));
        // The 500 ms pause lets the screen load before the name is typed over.
        app.settle(500);
        app.type("activity_create_scene_editText_name", "Film");
        tap("activity_create_scene_nextBtn");
        assertEquals("Film", scene("Film").getString("name"));
        // Still two scenes: edit mode must rename Movie in place rather than create a third scene.
        assertEquals(2, new JSONArray(ask("scene/list")).length());
    }

    @Test
    public void runningASceneSetsItsDevices() throws Exception {
        openScenes();
        tap("\"Good night\"");
        // Tapping a scene row opens the scene dialog, and its activate button runs the scene.
        tap("custom_scene_dialog_activate");
        assertEquals("Scene Good night started", ((TextView) app.find("custom_alert_dialog_msg")).getText().toString());
        // The socket's state is read straight from the cloud; Good night's seeded action switches
        // it off, so the L value under sub-device 00 must read "00".
        JSONObject socket = new JSONObject(ask("smart/device/getDeviceDetails", "deviceId", "A888890AB000001"));
        assertEquals("00", socket.getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
    }

    @Test
    public void renameRefusesAnEmptyNameAndTheIconChanges() throws Exception {
        openScenes();
        tap("\"Movie\"");
        tap("custom_scene_dialog_setting");
        tap("scene_setting_name_ll");
        // An empty name is submitted first, and the dialog must stay open with an error on its
        // field.
        app.type("custom_rename_dialog_editText", "");
        tap("custom_rename_dialog_btn_yes");
        assertNotNull(((EditText) app.find("custom_rename_dialog_editText")).getError());
        app.type("custom_rename_dialog_editText", "Cinema");
        tap("custom_rename_dialog_btn_yes");
        tap("scene_detail_icon");
        tap("\"Blue\"");
        assertEquals("Cinema", ((TextView) app.find("scene_detail_editText_name")).getText().toString());
        assertEquals("Cinema", scene("Cinema").getString("name"));
        // Blue is expected to be stored as icon "6", and both the name and the icon are checked on
        // the cloud, not only on screen.
        assertEquals("6", scene("Cinema").getString("icon"));
        tap("scene_setting_name_ll");
        // Reopening the rename dialog must show the new name, not the seeded one.
        assertEquals("Cinema", ((EditText) app.find("custom_rename_dialog_editText")).getText().toString());
    }

    @Test
    public void addActionsForASocketABulbAndASensor() throws Exception {
        openScenes();
        tap("\"Movie\"");
        tap("custom_scene_dialog_setting");
        tap("\"Add action\"");
        // subList(1, 7) skips the first row and compares the next six titles, so the picker must
        // list at least seven rows or subList throws.
        assertEquals(List.of("Desk socket", "Power strip", "Colour bulb", "Front door", "Hall motion", "Thermometer"),
                texts("add_device_to_group_title").subList(1, 7));
        tap("\"Desk socket\"");
        tap("scene_action_doneBtn");
        // Done after picking a device leads to that device's action settings screen.
        assertTrue(app.current() instanceof SceneActionActivity);
        tap("scene_setting_power_switch");
        tap("scene_action_doneBtn");
        tap("\"Add action\"");
        tap("\"Colour bulb\"");
        tap("scene_setting_power_switch");
        tap("scene_setting_color_switch");
        // Moving from and to the same point amounts to a single touch on the colour arc, and the
        // COLOR_RGB stored below depends on that position.
        app.move("fragment_light_color_seekArc", "0.95,0.5", "0.95,0.5");   // 3 o'clock: 384 of 1535
        tap("scene_action_doneBtn");
        tap("\"Add action\"");
        tap("\"Front door\"");
        tap("scene_setting_mode_switch");
        tap("scene_setting_mode_switch");
        tap("\"Silent\"");
        tap("scene_action_doneBtn");
        // New actions are appended after the seeded lamp action, and the last row is the add
        // button itself.
        assertEquals(List.of("Living room lamp", "Desk socket", "Colour bulb", "Front door", "Add action"), texts("scene_action_listitem_name"));
        // Each stored action holds only the settings turned on for it: the socket stores power
        // only, the bulb stores power, colour and brightness, and the door sensor stores its mode.
        assertEquals(List.of("Living room lamp: {\"POWER\":\"01\",\"COLOR\":\"0256CE000000002B670000\"}",
                "Desk socket: {\"POWER\":\"01\"}",
                "Colour bulb: {\"POWER\":\"01\",\"COLOR_RGB\":\"7FFF00\",\"COLOR_BRIGHTNESS\":100}",
                "Front door: {\"SENSOR_MODE\":\"SILENT\"}"), actions("Movie"));
    }

    @Test
    public void editAnActionOpensWithItsSettings() throws Exception {
        openScenes();
        tap("\"Good night\"");
        tap("custom_scene_dialog_setting");
        tap("\"Front door\"");
        // Tapping an existing action reopens it with its settings, and choosing Chime is expected
        // to store SENSOR_MODE SAFE.
        tap("\"Chime\"");
        tap("scene_action_doneBtn");
        tap("\"Desk socket\"");
        tap("\"On\"");
        tap("scene_action_doneBtn");
        // The socket goes from off to on (POWER 01), and the action order is unchanged by editing.
        assertEquals(List.of("Desk socket: {\"POWER\":\"01\"}", "Front door: {\"SENSOR_MODE\":\"SAFE\"}"), actions("Good night"));
    }

    @Test
    public void deleteAnActionBySwipingItsRow() throws Exception {
        openScenes();
        tap("\"Good night\"");
        tap("custom_scene_dialog_setting");
        // A left swipe of 400 px opens the row to reveal its delete button.
        app.swipe("\"Front door\"", -400);
        // The time is taken right after the swipe, so the 9 s wait counts from the moment the row
        // opened; until gives up after 30 s.
        long swiped = SystemClock.uptimeMillis();
        until(30000, () -> SystemClock.uptimeMillis() > swiped + 9000);   // the screen's 7-s poll and its reply pass
        app.tap("scene_action_listitem_delete", "0.5,0.5");   // the row is still open
        // Answering no must keep every row, so a delete only happens after confirmation.
        tap("custom_delete_dialog_btn_no");
        assertEquals(List.of("Desk socket", "Front door", "Add action"), texts("scene_action_listitem_name"));
        // rows bound again after an add keep their names
        tap("\"Add action\"");
        tap("\"Colour bulb\"");
        tap("scene_action_doneBtn");
        tap("scene_setting_power_switch");
        tap("scene_action_doneBtn");
        // A row added after the swipe test must still show its own device name in its new
        // position.
        assertEquals(List.of("Desk socket", "Front door", "Colour bulb", "Add action"), texts("scene_action_listitem_name"));
        app.swipe("\"Front door\"", -400);
        app.settle(500);
        app.tap("scene_action_listitem_delete", "0.5,0.5");
        // This time the delete is confirmed with yes.
        tap("custom_delete_dialog_btn_yes");
        assertEquals(List.of("Desk socket", "Colour bulb", "Add action"), texts("scene_action_listitem_name"));
        // On the cloud, Front door's action is gone and the new bulb action is kept with POWER
        // only.
        assertEquals(List.of("Desk socket: {\"POWER\":\"00\"}", "Colour bulb: {\"POWER\":\"01\"}"), actions("Good night"));
    }

    @Test
    public void reorderMovesASceneByItsHandle() throws Exception {
        openScenes();
        tap("fragment_scene_settingBtn");
        tap("bottom_sheet_editOrder");
        // Drags the handle of the row at index 1 onto index 0, moving Movie above Good night.
        app.drag("fragment_scene_recyclerView", "room_listitem_drag", 1, 0);
        app.settle(500);
        // The text button ends reordering, and the cloud's list must then start with Movie, so the
        // new order has to reach the cloud.
        tap("fragment_scene_textBtn");
        app.settle(1000);
        assertEquals(List.of("Movie", "Good night"), texts("room_lisitem_title"));
        JSONArray list = new JSONArray(ask("scene/list"));
        assertEquals("Movie", list.getJSONObject(0).getString("name"));
    }

    @Test
    public void deleteWithNothingSelectedKeepsTheScenesThenDeletesTheChosenOnes() throws Exception {
        openScenes();
        tap("fragment_scene_settingBtn");
        tap("bottom_sheet_deleteDevice");
        // Confirming delete mode with no scene selected must leave both scenes on the cloud.
        tap("fragment_scene_textBtn");
        assertEquals(2, new JSONArray(ask("scene/list")).length());
        tap("fragment_scene_settingBtn");
        tap("bottom_sheet_deleteDevice");
        tap("\"Good night\"");
        tap("\"Movie\"");
        tap("fragment_scene_textBtn");
        tap("custom_delete_dialog_btn_yes");
        app.settle(1000);
        assertEquals(0, new JSONArray(ask("scene/list")).length());
        // Once every scene is deleted, the add layout is shown in place of the list.
        assertTrue(app.find("fragment_scene_add_layout").isShown());
    }
}
