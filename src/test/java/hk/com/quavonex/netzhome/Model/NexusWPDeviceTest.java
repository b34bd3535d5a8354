/*
 * Builds NexusWPDevice and NexusDevice objects directly from JSON device-list entries and checks
 * the fields derived from them: the plug list, each plug's status and timers, the sensitivity
 * image and the sensor scheduler. It also parses a twelve-character timer string and writes it
 * back.
 */
package hk.com.quavonex.netzhome.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import hk.com.quavonex.netzhome.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A device-list entry as the app parses it: plugs, their states and timers; the timer string. */
@RunWith(RobolectricTestRunner.class)
public class NexusWPDeviceTest {

    @Test
    public void aThreeGangStripGetsAPlugPerGangWithItsStateAndTimers() throws Exception {
        NexusWPDevice strip = new NexusWPDevice(new JSONObject("{\"id\":\"A8888970000001\",\"picUrl\":\"default\","
                + "\"features\":\"60000004\",\"subDevicesFeverData\":{\"00\":{\"L\":\"01\",\"timers\":[\"00BE08001730\"]},"
                + "\"01\":{\"L\":\"00\"},\"02\":{\"L\":\"01\",\"timers\":\"[\\\"023E0630FFFF\\\"]\"}}}"));
        // There is one plug per sub-device key, 00, 01 and 02 in that order, and each keeps its
        // key as its id.
        assertEquals(3, strip.plugs.size());
        assertEquals("02", strip.plugs.get(2).id);
        assertEquals(NexusDevice.DeviceStatus.DEVICE_STATUS_ON, strip.plugs.get(0).status);
        assertEquals(NexusDevice.DeviceStatus.DEVICE_STATUS_OFF, strip.plugs.get(1).status);
        // Plug 00's timers arrive as a JSON array, while plug 02's arrive as a string holding one,
        // and both forms are read.
        assertEquals(17, strip.plugs.get(0).timers.get(0).end.hour);
        // Plug 01 gets four timers even though its entry lists none.
        assertEquals(4, strip.plugs.get(1).timers.size());
        // The end time that plug 02's string leaves unset reads as "--:--".
        assertEquals("06:30 - --:--", strip.plugs.get(2).timers.get(0).start.debugString() + " - "
                + strip.plugs.get(2).timers.get(0).end.debugString());
        // a later list reply changes the same plugs
        strip.update(new JSONObject("{\"subDevicesFeverData\":{\"01\":{\"L\":\"01\"}}}"));
        // Only plug 01's state changes, since update matches sub-devices to the existing plugs by
        // their keys.
        assertEquals(NexusDevice.DeviceStatus.DEVICE_STATUS_ON, strip.plugs.get(1).status);
        // bit 31 counts too: four gangs
        assertEquals(4, new NexusWPDevice(new JSONObject("{\"id\":\"A8888970000002\",\"picUrl\":\"default\","
                + "\"features\":\"80000004\"}")).plugs.size());
    }

    @Test
    public void aMotionSensorWithoutAZeroMinuteStepLeavesTheOthersTheirs() throws Exception {
        // Both sensors share version and sensitivity; only the Y value in deviceFeverData differs,
        // and it alone moves the image from the 0-minute one to the 5-minute one.
        NexusDevice noZero = new NexusDevice(new JSONObject("{\"id\":\"A888809AB000001\",\"picUrl\":\"default\","
                + "\"version\":\"6E\",\"sensitivity\":3,\"deviceFeverData\":{\"Y\":8193}}"));
        NexusDevice other = new NexusDevice(new JSONObject("{\"id\":\"A888809AB000002\",\"picUrl\":\"default\","
                + "\"version\":\"6E\",\"sensitivity\":3}"));
        assertEquals(R.drawable.wt09_5_min, noZero.getSensitivityImage());
        assertEquals(R.drawable.wt09_0_min, other.getSensitivityImage());
    }

    @Test
    public void theTimerStringCarriesDaysEnableAndTimes() {
        NexusWPDevice.Timer timer = new NexusWPDevice.Timer("01BE08001730");
        assertTrue(timer.getIsEnable());
        assertEquals(0x3E, timer.dayFlag & 0x7F);
        assertEquals(17, timer.end.hour);
        assertEquals(30, timer.end.minutes);
        // Clearing the top bit of dayFlag turns 0xBE into 0x3E, which turns the timer off.
        // toRuleTimerString then writes "3E" back in the day position.
        timer.dayFlag = (byte) (timer.dayFlag & 0x7F);
        assertFalse(timer.getIsEnable());
        assertEquals("013E08001730", timer.toRuleTimerString());
    }

    @Test
    public void aMalformedSchedulerEntryDropsOnlyThatEntry() throws Exception {
        NexusDevice sensor = new NexusDevice(new JSONObject("{\"id\":\"A8888060000001\",\"picUrl\":\"default\","
                + "\"not_in_alert\":\"0081FFFFFFFF,01XX00000000,0281FFFFFFFF\"}"));
        // The middle entry, whose "XX" is not hex, is dropped while the entries on either side are
        // kept, and hasTimerEnabled is set from them.
        assertEquals(2, sensor.scheduler.size());
        assertTrue(sensor.hasTimerEnabled);
    }
}
