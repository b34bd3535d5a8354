/*
 * Holds every field of a camera SDK record as text in one map, keyed by the SDK's field name.
 * update merges a record into it, so a field a later record leaves out keeps its earlier value.
 * getStatus and getInit turn their value into an int through number(), and every other getter
 * returns the stored text as it is, or null for a field no record has carried.
 */
package hk.com.quavonex.netzhome.bean;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * One camera as the camera SDK lists it. Flags and sizes are strings as the SDK sends them
 * ("1" on, "0" off); status 0 means offline and init 1 that this account owns the camera.
 */
public class DeviceBean implements Serializable {

    /**
     * Grows with each update and never shrinks: no method removes a key.
     */
    private final HashMap<String, String> values = new HashMap<String, String>();

    /** Takes every field of an SDK record, keeping the fields it doesn't carry. */
    public void update(JSONObject record) {
        // record must not be null, because keys() is called on it straight away.
        Iterator<String> keys = record.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key that is already in the map is overwritten: after {"status":"1"} and then
            // {"status":"0"}, getStatus() returns 0.
            values.put(key, record.optString(key));
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, "" or text such as "1.5", and each
     * of these reads as 0.
     */
    private int number(String key) {
        try {
            return Integer.parseInt(values.get(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getSid() {
        return values.get("sid");
    }

    /**
     * A missing or non-numeric status gives 0, which the class comment reads as offline.
     */
    public int getStatus() {
        return number("status");
    }

    /**
     * A missing init gives 0, so the camera is not taken as owned by this account.
     */
    public int getInit() {
        return number("init");
    }

    /**
     * This getter and all the later ones return null until some record has carried their key.
     */
    public String getRemark() {
        return values.get("remark");
    }

    public String getVersion() {
        return values.get("version");
    }

    public String getType() {
        return values.get("type");
    }

    public String getTimeZone() {
        return values.get("timeZone");
    }

    public String getInnerIP() {
        return values.get("innerIP");
    }

    public String getMacAddress() {
        return values.get("macAddress");
    }

    public String getLedStatus() {
        return values.get("ledStatus");
    }

    public String getSeason() {
        return values.get("season");
    }

    public String getShowFlipStat() {
        return values.get("showFlipStat");
    }

    public String getFlipStat() {
        return values.get("flipStat");
    }

    public String getSoundLeadStatus() {
        return values.get("soundLeadStatus");
    }

    public String getAlarmStatus() {
        return values.get("alarmStatus");
    }

    public String getAlarmSoundStatus() {
        return values.get("alarmSoundStatus");
    }

    public String getAlarmStartTime() {
        return values.get("alarmStartTime");
    }

    public String getAlarmEndTime() {
        return values.get("alarmEndTime");
    }

    public String getAlarmGrade() {
        return values.get("alarmGrade");
    }

    public String getShowAlarm() {
        return values.get("showAlarm");
    }

    public String getCloudStatus() {
        return values.get("cloudStatus");
    }

    public String getShowOffLineModel() {
        return values.get("showOffLineModel");
    }

    public String getOfflineModelStatus() {
        return values.get("offlineModelStatus");
    }

    public String getDefinition() {
        return values.get("definition");
    }

    public String getStoreStatus() {
        return values.get("storeStatus");
    }

    public String getShowLocalStore() {
        return values.get("showLocalStore");
    }

    public String getSdcardStatus() {
        return values.get("sdcardStatus");
    }

    public String getSdcardTotal() {
        return values.get("sdcardTotal");
    }

    public String getSdcardAvailable() {
        return values.get("sdcardAvailable");
    }
}
