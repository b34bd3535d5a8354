/*
 * Tests the Rules tab against seeded rules, each starting from the tab and driving the screens
 * with the `SceneRuleJobs` helpers. `rule` reads a rule back by name, and `units` and `actions`
 * flatten its stored conditions and actions into strings. These strings show how a screen setting
 * is saved, for example a temperature stored as °C + 40. `turn` steps number pickers by tapping,
 * and `shown` checks a view's visibility on the current screen. Assertions compare list texts on
 * screen with what the server then holds.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.NumberPicker;

import hk.com.quavonex.netzhome.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * J75-J85, the Rules tab from the start. Seeded rules: Door closes (on, Mon-Fri 08:00-23:00; Front
 * door closes; Desk socket on with the siren), Too hot (off; Thermometer over 30 °C; Power strip
 * off), Away (no condition, no action), Night (no condition; Living room lamp off).
 */
public class RuleJobsTest extends SceneRuleJobs {

    private void openRule(String name) {
        open("menu_rules_text");
        tap("\"" + name + "\"");
        // The settle lets the detail screen load the rule.
        app.settle(800);
    }

    private JSONObject rule(String name) throws Exception {
        return view("rule", name);
    }

    /** A rule's conditions: unit_key and the bounds the server keeps (°C + 40). */
    private List<String> units(String name) throws Exception {
        // Each string is `unit_key`, the above bound and the below bound, joined by single spaces.
        // A bound that is absent comes out empty through `optString`, so "below 43 °C" reads
        // "BELOW_LIMIT  83", with two spaces and 83 = 43 + 40.
        JSONArray units = rule(name).getJSONArray("allRuleUnits");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < units.length(); i++) {
            JSONObject unit = units.getJSONObject(i);
            out.add(unit.getString("unit_key") + " " + unit.optString("F_INTERNAL_TRIGGER_ABOVE") + " " + unit.optString("F_INTERNAL_TRIGGER_BELOW"));
        }
        return out;
    }

    /** A rule's actions as sent (JSON text). */
    private List<String> actions(String name) throws Exception {
        JSONArray actions = rule(name).getJSONArray("allRuleActions");
        List<String> out = new ArrayList<>();
        // Each entry is the action's JSON text exactly as stored, so key order matters in
        // comparisons.
        for (int i = 0; i < actions.length(); i++) out.add(actions.getJSONObject(i).getString("actions"));
        return out;
    }

    /** Taps a number picker below (next entry) or above (previous) its middle, once per step. */
    private void turn(String picker, int steps) {
        // The sign of `steps` picks the tap point: 0.9 down the picker for the next entry, 0.1 for
        // the previous one. The 400 ms settle lets each step finish before the next tap.
        for (int i = 0; i < Math.abs(steps); i++) {
            app.tap(picker, steps > 0 ? "0.5,0.9" : "0.5,0.1");
            app.settle(400);
        }
    }

    private boolean shown(int id) {
        return app.current().findViewById(id).isShown();
    }

    @Test
    public void listShowsTheRules() {
        open("menu_rules_text");
        // The list keeps the seeded order.
        assertEquals(List.of("Door closes", "Too hot", "Away", "Night"), texts("rules_listitem_title"));
    }

    @Test
    public void createNeedsANameThenOpensTheNewRule() throws Exception {
        open("menu_rules_text");
        tap("action_bar_addBtn");
        // Without a name, Next stays on the create screen.
        tap("activity_create_rule_nextBtn");
        assertTrue(app.current() instanceof CreateRuleActivity);
        app.type("activity_create_rule_editText", "Leaving home");
        tap("activity_create_rule_nextBtn");
        app.settle(800);
        assertTrue(app.current() instanceof RuleDetailActivity);
        assertEquals("Leaving home", ((EditText) app.find("activity_rule_name")).getText().toString());
        assertEquals(List.of("Add condition"), texts("rule_unit_listitem_text"));
        // A new rule starts enabled.
        assertTrue(rule("Leaving home").getBoolean("is_enabled"));
        tap("\"Add action\"");
        tap("\"Desk socket\"");
        assertEquals(List.of("Desk socket"), texts("scene_action_device_title"));
        tap("scene_setting_power_switch");
        tap("scene_action_doneBtn");
        app.settle(800);
        tap("\"Add action\"");
        // Once Desk socket has an action, it is no longer offered.
        assertFalse(texts("add_device_to_group_title").contains("Desk socket"));
    }

    @Test
    public void renameRefusesAnEmptyName() throws Exception {
        openRule("Door closes");
        app.type("activity_rule_name", "");
        // The pen saves the name, and an empty name leaves an error on the field instead.
        tap("activity_name_edit_pen");
        assertNotNull(((EditText) app.find("activity_rule_name")).getError());
        app.type("activity_rule_name", "Door shut");
        tap("activity_name_edit_pen");
        // After a valid save, the pen is hidden.
        assertFalse(shown(R.id.activity_name_edit_pen));
        assertEquals("Door shut", rule("Door shut").getString("name"));
    }

    @Test
    public void enableAndDisableFromTheListAndTheDetail() throws Exception {
        open("menu_rules_text");
        // The first row's switch is Door closes's, which is seeded on, so one tap disables it.
        tap("rules_listitem_switch");
        assertFalse(rule("Door closes").getBoolean("is_enabled"));
        tap("\"Too hot\"");
        app.settle(800);
        // The active-time row shows only while the rule is enabled.
        assertFalse(shown(R.id.activity_rule_time_ll));
        tap("activity_rule_activate");
        assertTrue(rule("Too hot").getBoolean("is_enabled"));
        assertTrue(shown(R.id.activity_rule_time_ll));
    }

    @Test
    public void theActiveTimeNeedsADayAndItsSwitchTurnsItOff() throws Exception {
        openRule("Door closes");
        assertEquals("S M T W T F S 08:00 AM - 11:00 PM", ((android.widget.TextView) app.find("activity_rule_time")).getText().toString().trim());
        tap("activity_rule_time_ll");
        // The five weekdays are seeded as selected, so tapping them clears them all. With no day
        // left, confirm is hidden.
        for (String day : new String[]{"mon", "tue", "wed", "thur", "fri"}) tap("timer_" + day + "_btn");
        assertFalse(shown(R.id.timer_confirm_btn));
        tap("timer_sun_btn");
        turn("timer_picker_start_hour", -1);   // 8 AM -> 7 AM
        turn("timer_picker_start_minute", 1);   // 00 -> 01
        tap("timer_confirm_btn");
        app.settle(800);
        // `effective_time` is a four-character day field followed by the start and end as HHMM:
        // 07:01 after the picker steps, then 23:00 unchanged.
        assertEquals("0081" + "0701" + "2300", rule("Door closes").getString("effective_time"));
        tap("activity_rule_activate_timer");
        // The timer switch changes only the day field and keeps both times.
        assertEquals("0001" + "0701" + "2300", rule("Door closes").getString("effective_time"));
    }

    @Test
    public void addConditionsForATemperatureAndAMotionSensor() throws Exception {
        openRule("Away");
        tap("\"Add condition\"");
        // Entry 0 is the list's header, and the next three are the sensors offered.
        assertEquals(List.of("Front door", "Hall motion", "Thermometer"), texts("add_device_to_group_title").subList(1, 4));
        tap("\"Thermometer\"");
        turn("temp_picker_over_below", 1);   // below
        // The temperature picker opens on 45, so two steps back give 43.
        turn("temp_picker_value", -2);   // 45 -> 43
        tap("header_next");
        app.settle(800);
        assertEquals(List.of("Thermometer\nTemperature below (<43°C)"), texts("rule_unit_listitem_text"));
        // "Below 43 °C" is stored as a below bound of 83 (43 + 40), with no above bound.
        assertEquals(List.of("BELOW_LIMIT  83"), units("Away"));
        tap("activity_rule_backBtn");
        tap("\"Night\"");
        app.settle(800);
        tap("\"Add condition\"");
        // A motion sensor is added straight from the device list, with no settings page and no
        // bounds.
        tap("\"Hall motion\"");
        app.settle(800);
        assertEquals(List.of("CHANGED  "), units("Night"));
        assertEquals(List.of("Hall motion\nMotion detected"), texts("rule_unit_listitem_text"));
    }

    @Test
    public void editingAConditionOpensWithItsOwnSetting() throws Exception {
        openRule("Door closes");
        tap("\"Front door\"");
        tap("header_next");
        // Confirming the door condition unchanged keeps its key and its empty bounds.
        assertEquals(List.of("CHANGED_FROM_OPEN_TO_CLOSE  "), units("Door closes"));
        tap("activity_rule_backBtn");
        tap("\"Too hot\"");
        app.settle(800);
        tap("\"Thermometer\"");
        NumberPicker value = (NumberPicker) app.find("temp_picker_value");
        // The picker opens on the stored 30 °C rather than the default 45.
        assertEquals("30", value.getDisplayedValues()[value.getValue()].trim());
        turn("temp_picker_value", 5);   // 30 -> 35
        tap("header_next");
        app.settle(800);
        assertEquals(List.of("Thermometer\nTemperature over (>35°C)"), texts("rule_unit_listitem_text"));
        // 35 °C is stored as 75 (35 + 40) in the above bound.
        assertEquals(List.of("OVER_LIMIT 75 "), units("Too hot"));
    }

    @Test
    public void addActionsOffersOnlyUnusedSocketsAndLights() throws Exception {
        openRule("Door closes");
        tap("\"Add action\"");
        // Desk socket already has an action in this rule, so it is left out of the offer.
        assertEquals(List.of("Power strip", "Living room lamp", "Colour bulb"), texts("add_device_to_group_title").subList(1, 4));
        tap("\"Power strip\"");
        tap("scene_setting_power_switch");
        tap("scene_setting_local_alert_switch");
        tap("scene_action_doneBtn");
        tap("\"Add action\"");
        tap("\"Living room lamp\"");
        tap("scene_action_doneBtn");
        // Done with nothing set keeps the action screen open.
        assertTrue(app.current() instanceof SceneActionActivity);
        tap("scene_setting_power_switch");
        tap("scene_setting_color_switch");
        tap("preset_color_button2");
        tap("scene_action_doneBtn");
        app.settle(800);
        // Row 1 is the Power strip, after the seeded Desk socket action.
        assertEquals("Power strip\nPower: On Siren: On", texts("rule_action_listitem_text").get(1));
        // The seeded Desk socket action equals the new Power strip one, and the lamp's colour
        // comes from preset 2.
        assertEquals(List.of("{\"POWER\":\"01\",\"PUSH_LOCAL_ALERT\":\"1\"}", "{\"POWER\":\"01\",\"PUSH_LOCAL_ALERT\":\"1\"}",
                "{\"POWER\":\"01\",\"COLOR\":\"02000056CE00002B670000\"}"), actions("Door closes"));
    }

    @Test
    public void editAnActionOpensWithItsSettings() throws Exception {
        openRule("Door closes");
        tap("\"Desk socket\"");
        tap("\"Off\"");
        tap("scene_setting_local_alert_switch");
        tap("scene_action_doneBtn");
        app.settle(800);
        assertEquals(List.of("Desk socket\nPower: Off Siren: /", "Add action"), texts("rule_action_listitem_text"));
        // With the siren off, the `PUSH_LOCAL_ALERT` key is left out of the action.
        assertEquals(List.of("{\"POWER\":\"00\"}"), actions("Door closes"));
    }

    @Test
    public void deleteTheActionAndTheConditionBySwipingTheirRows() throws Exception {
        openRule("Door closes");
        // A leftward swipe of 400 px reveals the row's delete button, which asks for confirmation
        // before deleting.
        app.swipe("\"Desk socket\"", -400);
        app.settle(500);
        tap("rule_action_listitem_delete");
        tap("custom_delete_dialog_btn_yes");
        app.swipe("\"Front door\"", -400);
        app.settle(500);
        tap("rule_unit_listitem_delete");
        tap("custom_delete_dialog_btn_yes");
        assertEquals(List.of("Add condition"), texts("rule_unit_listitem_text"));
        assertEquals(List.of("Add action"), texts("rule_action_listitem_text"));
        assertEquals(List.of(), units("Door closes"));
        assertEquals(List.of(), actions("Door closes"));
    }

    @Test
    public void deleteRulesAsksFirstAndKeepsThemOnNo() throws Exception {
        open("menu_rules_text");
        tap("action_bar_editBtn");
        tap("bottom_sheet_deleteDevice_ll");
        tap("\"Too hot\"");
        tap("\"Away\"");
        tap("action_bar_done_textView");
        // "No" leaves all four rules on the server.
        tap("custom_delete_dialog_btn_no");
        assertEquals(4, new JSONArray(ask("rule/list")).length());
        tap("action_bar_done_textView");
        tap("custom_delete_dialog_btn_yes");
        app.settle(1000);
        assertEquals(List.of("Door closes", "Night"), texts("rules_listitem_title"));
        // Only the two ticked rules are gone.
        assertEquals(2, new JSONArray(ask("rule/list")).length());
    }
}
