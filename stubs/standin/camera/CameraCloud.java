/*
 * Stand-in, not the vendor's service: the camera cloud and the cameras on it, kept in this
 * process. The com.solrinor SDK stand-ins (ITHK* managers, NetRequest, ControlUdpSocket) read and
 * change it; nothing leaves the machine.
 *
 * A camera is known by its 16-character sid. addCamera(sid, owner) puts one in: with an owner it
 * is already bound to that account (as a camera the cloud stand-in also lists for that user);
 * without one it is a new camera waiting for the Wi-Fi sound wave, and the next sound wave played
 * by a logged-in account binds it to that account. Accounts are the app's user names: the camera
 * cloud trusts them and creates them on first login. Sub-accounts of a camera see it too.
 * motion(sid) is something moving in front of a camera: an alarm message when its alarm is armed,
 * and then the alarm push that the logged-in account's phone gets.
 * Records hold the fields of the app's DeviceBean; a camera with recording on and a card keeps
 * one recording per hour since it was added, formatted or switched on, at most 24.
 *
 * The system property netzhome.seed may name the cloud stand-in's seed file (standin.cloud): its
 * cameras (product code 30-39 in the id, with device.mac_address as the sid) are put in here too,
 * bound to their username or, without one, waiting for the sound wave, so both clouds start with
 * the same cameras. A seed camera with "is_lost": true is offline; its id and title go into its
 * alarm push.
 */
package standin.camera;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class CameraCloud {

    private static final long HOUR = 3600_000L;

    private static final Map<String, JSONObject> cameras = new LinkedHashMap<>();
    private static final Map<String, String> owners = new HashMap<>();
    private static final Map<String, Set<String>> subAccounts = new HashMap<>();
    private static final Map<String, Long> recordingSince = new HashMap<>();
    private static final Set<String> waitingForSoundWave = new LinkedHashSet<>();
    private static final List<JSONObject> alarms = new ArrayList<>();
    /** The cloud stand-in's device id and title of each seed camera, by sid. */
    private static final Map<String, String[]> seedNames = new HashMap<>();
    private static String account;
    private static Integer bindResult;

    static {
        String seed = System.getProperty("netzhome.seed");
        if (seed != null) {
            try {
                JSONArray devices = new JSONObject(new String(Files.readAllBytes(Paths.get(seed)), StandardCharsets.UTF_8))
                        .optJSONArray("devices");
                for (int i = 0; devices != null && i < devices.length(); i++) {
                    JSONObject d = devices.getJSONObject(i);
                    JSONObject device = d.optJSONObject("device");
                    if (d.optString("id").matches(".{5}3[0-9].*") && device != null && device.has("mac_address")) {
                        String sid = device.getString("mac_address");
                        addCamera(sid, d.has("username") ? d.getString("username") : null);
                        setOnline(sid, !d.optBoolean("is_lost"));
                        seedNames.put(sid, new String[]{d.getString("id"), d.optString("title", sid)});
                    }
                }
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("netzhome.seed " + seed, e);
            }
        }
    }

    private CameraCloud() {
    }

    public static synchronized void reset() {
        cameras.clear();
        owners.clear();
        subAccounts.clear();
        recordingSince.clear();
        waitingForSoundWave.clear();
        alarms.clear();
        seedNames.clear();
        account = null;
        bindResult = null;
    }

    /** A camera bound to owner, or, with a null owner, a new one waiting for the sound wave. */
    public static synchronized void addCamera(String sid, String owner) {
        JSONObject r = new JSONObject();
        try {
            r.put("sid", sid).put("status", "1").put("version", "1.60").put("remark", "")
                    .put("sdcardStatus", "1").put("sdcardTotal", "16106127360").put("sdcardAvailable", "8053063680")
                    .put("storeStatus", "1").put("definition", "2").put("showLocalStore", "1")
                    .put("ledStatus", "1").put("season", "0").put("showFlipStat", "1").put("flipStat", "0")
                    .put("timeZone", TimeZone.getDefault().getID()).put("soundLeadStatus", "1")
                    .put("alarmStatus", "1").put("alarmSoundStatus", "1").put("alarmGrade", "2")
                    .put("alarmStartTime", "0").put("alarmEndTime", "0").put("showAlarm", "1")
                    .put("cloudStatus", "0").put("showOffLineModel", "0").put("offlineModelStatus", "0")
                    .put("innerIP", "127.0.0.1").put("macAddress", macOf(sid));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cameras.put(sid, r);
        subAccounts.put(sid, new LinkedHashSet<String>());
        recordingSince.put(sid, System.currentTimeMillis() - 24 * HOUR);
        if (owner == null) {
            waitingForSoundWave.add(sid);
        } else {
            owners.put(sid, owner.toLowerCase(Locale.ROOT));
        }
    }

    public static synchronized void setOnline(String sid, boolean online) {
        put(cameras.get(sid), "status", online ? "1" : "0");
    }

    /**
     * Something moves in front of the camera: an alarm message if its alarm is on at this hour. Returns
     * the data fields ("key=value") of the alarm push to the logged-in account's phone when that
     * account sees the camera, else null.
     */
    public static synchronized String[] motion(String sid) {
        JSONObject r = cameras.get(sid);
        if (r == null || !"1".equals(r.optString("alarmStatus"))) {
            return null;
        }
        int start = Integer.parseInt(r.optString("alarmStartTime"));
        int end = Integer.parseInt(r.optString("alarmEndTime"));
        int hour = Integer.parseInt(new SimpleDateFormat("H", Locale.ROOT).format(new Date()));
        boolean armed = start == end || (start < end ? hour >= start && hour < end : hour >= start || hour < end);
        if (armed) {
            JSONObject alarm = new JSONObject();
            put(alarm, "sid", sid);
            put(alarm, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
            put(alarm, "type", "motion");
            alarms.add(0, alarm);
        }
        if (!armed || !canSee(sid)) {
            return null;
        }
        String[] names = seedNames.get(sid);
        return names == null ? new String[]{"msg=Motion detected at " + sid}
                : new String[]{"msg=Motion detected at " + names[1], "device_id=" + names[0]};
    }

    /** 0 logged in, 9 already logged in, 1 no account name, 2 no partner code. */
    public static synchronized int login(String name, String partnerCode) {
        if (name == null || name.isEmpty()) {
            return 1;
        }
        if (partnerCode == null || partnerCode.isEmpty()) {
            return 2;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals(account)) {
            return 9;
        }
        account = lower;
        return 0;
    }

    /** The sound wave reached the waiting cameras: they join the Wi-Fi and bind to the account. */
    public static synchronized void soundWaveHeard() {
        if (account == null || waitingForSoundWave.isEmpty()) {
            return;
        }
        for (String sid : waitingForSoundWave) {
            owners.put(sid, account);
        }
        waitingForSoundWave.clear();
        bindResult = 0;
    }

    /** The result of the last bind, once; null while nothing has been bound. */
    public static synchronized Integer takeBindResult() {
        Integer result = bindResult;
        bindResult = null;
        return result;
    }

    /**
     * The cameras of the logged-in account, owned ones with init 1, shared ones with init 0; null
     * when no account is logged in.
     */
    public static synchronized JSONArray cameras() {
        if (account == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> e : cameras.entrySet()) {
            if (canSee(e.getKey())) {
                JSONObject copy = copy(e.getValue());
                put(copy, "init", account.equals(owners.get(e.getKey())) ? 1 : 0);
                list.put(copy);
            }
        }
        return list;
    }

    public static synchronized JSONObject camera(String sid) {
        JSONObject r = cameras.get(sid);
        return r == null ? null : copy(r);
    }

    /**
     * Sets one field of a camera of the logged-in account: 0 done, 5 no such camera here, 7 the
     * camera is offline.
     */
    public static synchronized int set(String sid, String key, String value) {
        int status = reachable(sid);
        if (status == 0) {
            boolean switchedOn = value.equals("1") && !value.equals(cameras.get(sid).optString(key));
            put(cameras.get(sid), key, value);
            if (key.equals("alarmStatus") && switchedOn) {
                put(cameras.get(sid), "alarmSoundStatus", "1");
            }
            if (key.equals("storeStatus") && switchedOn) {
                recordingSince.put(sid, System.currentTimeMillis());
            }
        }
        return status;
    }

    /** Empties the card: 0 done, 1 no card, else as set(). */
    public static synchronized int format(String sid) {
        int status = reachable(sid);
        if (status == 0 && !"1".equals(cameras.get(sid).optString("sdcardStatus"))) {
            return 1;
        }
        if (status == 0) {
            put(cameras.get(sid), "sdcardAvailable", cameras.get(sid).optString("sdcardTotal"));
            recordingSince.put(sid, System.currentTimeMillis());
        }
        return status;
    }

    /** The owner unbinds the camera (it waits for a sound wave again); a sub-account leaves it. */
    public static synchronized int delete(String sid) {
        if (!canSee(sid)) {
            return 5;
        }
        if (account.equals(owners.get(sid))) {
            owners.remove(sid);
            subAccounts.get(sid).clear();
            waitingForSoundWave.add(sid);
        } else {
            subAccounts.get(sid).remove(account);
        }
        return 0;
    }

    /** 0 added, 9 already there, 1 no account name, 5 no such camera here. */
    public static synchronized int addSubAccount(String sid, String name) {
        if (!canSee(sid)) {
            return 5;
        }
        if (name == null || name.isEmpty()) {
            return 1;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.equals(owners.get(sid)) || !subAccounts.get(sid).add(lower)) {
            return 9;
        }
        return 0;
    }

    /** 0 removed, 1 not a sub-account of it, 5 no such camera here. */
    public static synchronized int deleteSubAccount(String sid, String name) {
        if (!canSee(sid)) {
            return 5;
        }
        return name != null && subAccounts.get(sid).remove(name.toLowerCase(Locale.ROOT)) ? 0 : 1;
    }

    public static synchronized JSONArray subAccounts(String sid) {
        return canSee(sid) ? new JSONArray(subAccounts.get(sid)) : new JSONArray();
    }

    /** Start hours (yyyyMMddHH) of the camera's recordings, newest first. */
    public static synchronized JSONArray recordings(String sid) {
        JSONArray list = new JSONArray();
        JSONObject r = cameras.get(sid);
        if (!canSee(sid) || !"1".equals(r.optString("sdcardStatus")) || !"1".equals(r.optString("storeStatus"))) {
            return list;
        }
        SimpleDateFormat hour = new SimpleDateFormat("yyyyMMddHH", Locale.ROOT);
        long now = System.currentTimeMillis();
        long since = Math.max(recordingSince.get(sid), now - 23 * HOUR);
        for (long t = now; hour.format(new Date(t)).compareTo(hour.format(new Date(since))) >= 0; t -= HOUR) {
            list.put(hour.format(new Date(t)));
        }
        return list;
    }

    /** Alarm messages of the account's cameras, newest first. */
    public static synchronized JSONArray alarms() {
        JSONArray list = new JSONArray();
        for (JSONObject alarm : alarms) {
            if (canSee(alarm.optString("sid"))) {
                list.put(copy(alarm));
            }
        }
        return list;
    }

    /**
     * Why the business server refuses a stream of sid to name (play "0" live, else the recording
     * of date yyyyMMdd-HH), or null when it may start.
     */
    public static synchronized String refusal(String name, String sid, String play, String date) {
        JSONObject r = cameras.get(sid);
        if (r == null) {
            return "NODEV";
        }
        String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
        if (!lower.equals(owners.get(sid)) && !subAccounts.get(sid).contains(lower)) {
            return "NOREL";
        }
        if ("0".equals(r.optString("status"))) {
            return "NOT-ONLINE";
        }
        if (!"0".equals(play)) {
            if (!"1".equals(r.optString("sdcardStatus"))) {
                return "NO-SDCARD";
            }
            if (date == null || !recordings(sid).toString().contains("\"" + date.replace("-", "") + "\"")) {
                return "NO-VIDEO";
            }
        }
        return null;
    }

    private static boolean canSee(String sid) {
        return account != null && cameras.containsKey(sid)
                && (account.equals(owners.get(sid)) || subAccounts.get(sid).contains(account));
    }

    private static int reachable(String sid) {
        if (!canSee(sid)) {
            return 5;
        }
        return "0".equals(cameras.get(sid).optString("status")) ? 7 : 0;
    }

    private static String macOf(String sid) {
        int h = sid.hashCode();
        return String.format(Locale.ROOT, "02:00:%02X:%02X:%02X:%02X", (h >>> 24) & 0xff, (h >>> 16) & 0xff, (h >>> 8) & 0xff, h & 0xff);
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
