/*
 * Checks that each control on the Bedside lamp's colour page changes the lamp's cloud record.
 * After every step it reads the N colour string and BRIGHTNESS from deviceFeverData, while the
 * power tap is checked on the sub-device's L value instead.
 */
package hk.com.quavonex.netzhome.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import hk.com.quavonex.netzhome.Activity.DeviceJobs;

/** J36: a light's colour page (hue wheel, preset, white, brightness) and its power. */
public class LightColorJobsTest extends DeviceJobs {

    /**
     * Looks the lamp's record up again on each call, so every check reads the state after the
     * latest step.
     */
    private JSONObject lamp() throws Exception {
        return device("A888822AB000009").getJSONObject("deviceFeverData");
    }

    @Test
    public void hueWheelPresetWhiteAndBrightnessReachTheLight() throws Exception {
        openDevices("alice@example.com", "alice123");
        openDevice("Bedside lamp");
        tap("device_type_image");
        assertEquals("01", device("A888822AB000009").getJSONObject("subDevicesFeverData").getJSONObject("00").getString("L"));
        // 12 to 3 o'clock on the wheel: a quarter of the hues, yellow-green (red 127, green 255, blue 0)
        app.move("fragment_light_color_seekArc", "0.5,0.1", "0.9,0.5");
        app.settle(700);
        // Only characters 2 to 13 of N are compared, which leaves out its first two characters and
        // whatever follows them.
        assertEquals("2B3B56CE0000", lamp().getString("N").substring(2, 14));
        tap("preset_color_button2");
        assertEquals("000056CE0000", lamp().getString("N").substring(2, 14));
        tap("fragment_light_color_white_light");
        assertEquals("56CE56CE56CE", lamp().getString("N").substring(2, 14));
        // endsWith checks the tail of N that the substring comparisons leave out.
        assertTrue(lamp().getString("N").endsWith("00FF"));
        app.slide("fragment_light_color_seekBar", 30);
        app.settle(700);
        // Sliding to 30 must bring the brightness below 50; no exact value is required.
        assertTrue(Integer.parseInt(lamp().getString("BRIGHTNESS")) < 50);
    }
}
