/*
 * Reads Rule lists with Gson in the shape the server sends them. Also feeds JSON action texts to
 * RuleAction and SceneAction through setActions and reads back the typed getters that the rule and
 * scene rows use.
 */
package hk.com.quavonex.netzhome.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The server's rule replies and the stored action texts as the rule and scene screens read them. */
@RunWith(RobolectricTestRunner.class)
public class RuleSceneModelsTest {

    @Test
    public void ruleListEntriesCarryTheirTimerSwitch() {
        // The anonymous TypeToken subclass carries the generic ArrayList<Rule> type, which a plain
        // class literal would lose to erasure.
        ArrayList<Rule> rules = new Gson().fromJson("[{\"id\":\"0000006e0000006e0000006e\",\"name\":\"Door closes\",\"effective_time\":\"00BE08002300\"},"
                + "{\"id\":\"0000006f0000006f0000006f\",\"name\":\"Too hot\",\"effective_time\":\"003E08002300\"},"
                + "{\"id\":\"000000700000007000000070\",\"name\":\"Away\"}]",
                new TypeToken<ArrayList<Rule>>() {}.getType());
        // The timer switch follows effective_time. The first two strings differ only in BE versus
        // 3E, that is in the top bit of the day byte, and a rule with no effective_time counts as
        // off.
        assertTrue(rules.get(0).getIsTimerEnabled());
        assertFalse(rules.get(1).getIsTimerEnabled());
        assertFalse(rules.get(2).getIsTimerEnabled());
    }

    @Test
    public void actionTextsFillTheFieldsTheRowsShow() {
        RuleAction rule = new RuleAction();
        // Values keep their JSON types: POWER and PUSH_LOCAL_ALERT stay strings, and COLOR_WHITE,
        // a number, comes back as an Integer.
        rule.setActions("{\"POWER\":\"01\",\"PUSH_LOCAL_ALERT\":\"1\",\"COLOR_WHITE\":2700}");
        assertEquals("01", rule.getPowerString());
        assertEquals("1", rule.getPushLocalAlertString());
        assertEquals(Integer.valueOf(2700), rule.getColorWhite());

        SceneAction scene = new SceneAction();
        // COLOR_WHITE is a string here rather than a number, which is the bad value the check
        // below depends on.
        scene.setActions("{\"POWER\":\"00\",\"COLOR_RGB\":\"00FF00\",\"COLOR_WHITE\":\"warm\",\"SENSOR_MODE\":\"SILENT\"}");
        assertEquals("00", scene.getPowerString());
        assertEquals("00FF00", scene.getColorRGBString());
        // a bad white value stops the reading there: the mode after it is not read
        assertNull(scene.getSensorModeString());
    }
}
