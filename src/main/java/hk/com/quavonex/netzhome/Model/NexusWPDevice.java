package hk.com.quavonex.netzhome.Model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;

import hk.com.quavonex.netzhome.Api.RetrofitAPI;

/**
 * A wall plug or light: one or more plugs (sockets or light channels), each with its on/off state and
 * its timers, as "subDevicesFeverData" carries them ({"00": {"L": "01", "timers": [...]}, ...}).
 */
public class NexusWPDevice extends NexusDevice {

    // Filled by update(), which the super constructor calls before any field initialiser would run.
    public ArrayList<WPPlug> plugs;

    public interface SetTimerInterface extends NexusDevice.SetTimerInterface {
    }

    public NexusWPDevice(JSONObject jsonObject) {
        super(jsonObject);
        if (plugs == null)
            plugs = new ArrayList<>();
    }

    @Override
    public void update(JSONObject jsonObject) {
        super.update(jsonObject);
        if (jsonObject == null)
            return;
        if (plugs == null)
            plugs = new ArrayList<>();
        JSONObject subDevices = jsonObject.optJSONObject("subDevicesFeverData");
        int count = Math.max(1, numberOfSubDevice);
        for (int i = 0; i < count; i++) {
            if (plugs.size() <= i) {
                WPPlug plug = new WPPlug();
                plug.id = String.format("%02d", i);
                plug.status = DeviceStatus.DEVICE_STATUS_OFF;
                plugs.add(plug);
            }
            WPPlug plug = plugs.get(i);
            JSONObject data = subDevices == null ? null : subDevices.optJSONObject(plug.id);
            if (data == null)
                continue;
            if (data.has("L"))
                plug.status = data.optString("L").equals("00") ? DeviceStatus.DEVICE_STATUS_OFF : DeviceStatus.DEVICE_STATUS_ON;
            try {
                Object timers = data.opt("timers");
                if (timers != null)
                    plug.parseTimerArray(timers instanceof JSONArray ? (JSONArray) timers : new JSONArray(timers.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the timers of plug subId, in the comma form that parseTimerArray reads back.
     */
    public void setTimers(int subId, final SetTimerInterface setTimerInterface) {
        WPPlug plug = plugs.get(subId);
        String timerStr = Arrays.toString(plug.timers.toArray()).replace("[", "").replace("]", "").replace(" ", "");
        RetrofitAPI.wpSetTimer(this.id, plug.id, timerStr, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                setTimerInterface.onSuccess();
            }

            @Override
            public void onFail(String result) {
                setTimerInterface.onFail();
            }
        });
    }

    public static class WPPlug {
        public String id;
        public DeviceStatus status;
        public ArrayList<Timer> timers = defaultTimers();

        /** Rebuilds timers from a JSON array of timer strings; an empty array gives the four defaults. */
        public void parseTimerArray(JSONArray array) throws JSONException {
            ArrayList<Timer> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++)
                list.add(new Timer(array.getString(i)));
            timers = list.isEmpty() ? defaultTimers() : list;
        }

        private static ArrayList<Timer> defaultTimers() {
            ArrayList<Timer> list = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                Timer timer = new Timer();
                timer.id = String.format("%02X", i);
                list.add(timer);
            }
            return list;
        }
    }

    /**
     * One timer slot, 12 characters: id (2), dayFlag (2 hex: bits 0-6 Sunday to Saturday, bit 7
     * enabled), start and end as HHMM, "FFFF" when unset. Example: "01BE08001730".
     */
    public static class Timer {
        public String id = "00";
        public byte dayFlag;
        public Time start = new Time();
        public Time end = new Time();

        public Timer() {
        }

        /** Throws NumberFormatException for a malformed string. */
        public Timer(String s) {
            if (s.length() != 12)
                throw new NumberFormatException("timer: " + s);
            id = s.substring(0, 2);
            dayFlag = (byte) Integer.parseInt(s.substring(2, 4), 16);
            start = new Time(s.substring(4, 8));
            end = new Time(s.substring(8, 12));
        }

        public boolean getIsEnable() {
            return (dayFlag & 0x80) != 0;
        }

        /** A rule's time window has no slot id (RuleTimerActivity leaves it null): "00" stands in. */
        public String toRuleTimerString() {
            return (id == null ? "00" : id) + String.format("%02X", dayFlag & 0xFF) + start + end;
        }

        @Override
        public String toString() {
            return id + String.format("%02X", dayFlag & 0xFF) + start + end;
        }

        public class Time {
            public int hour = -1;
            public int minutes = -1;

            public Time() {
            }

            public Time(String hhmm) {
                if (!hhmm.equalsIgnoreCase("FFFF")) {
                    hour = Integer.parseInt(hhmm.substring(0, 2));
                    minutes = Integer.parseInt(hhmm.substring(2, 4));
                }
            }

            /** "HH:MM", or "--:--" when unset. */
            public String debugString() {
                return hour < 0 || minutes < 0 ? "--:--" : String.format("%02d:%02d", hour, minutes);
            }

            @Override
            public String toString() {
                return hour < 0 || minutes < 0 ? "FFFF" : String.format("%02d%02d", hour, minutes);
            }
        }
    }
}
