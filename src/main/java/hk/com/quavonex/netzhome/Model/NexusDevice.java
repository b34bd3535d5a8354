/*
 * Models one device record received as JSON. The constructor reads id and type, takes the
 * two-character product code from characters 5–6 of the id, derives the device and sensor types
 * from that code, then hands the object to update. update copies the JSON keys into public fields,
 * decodes the hex features string into capability flags and rebuilds the timer list with
 * parseSchedulerArray. It then looks for a cached picture on external storage and starts a
 * background download when none exists. The lookup methods turn the product code, individual mode,
 * status and sensitivity level into resource ids for the UI. setScheduler sends the timer list
 * back through RetrofitAPI and reports the outcome through SetTimerInterface.
 */
package hk.com.quavonex.netzhome.Model;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import hk.com.quavonex.netzhome.Activity.DeviceDetailActivity;
import hk.com.quavonex.netzhome.Api.RetrofitAPI;
import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NexusDevice {

    /**
     * Product codes compared against productCode; DoorSensor is what getAlarmStatusString checks
     * to pick open/close wording.
     */
    public static final String PanicKnob = "07";
    public static final String DoorSensor = "06";

    /**
     * Product codes are two-character strings matching the substring taken from the id. The lookup
     * switches below spell out these literals directly rather than referencing the constants.
     */
    public static final String ProductCode90 = "90";
    public static final String ProductCode91 = "91";
    public static final String ProductCode92 = "92";
    public static final String ProductCode93 = "93";
    public static final String ProductCode94 = "94";
    public static final String ProductCode95 = "95";
    public static final String ProductCode96 = "96";
    public static final String ProductCode97 = "97";
    public static final String ProductCode98 = "98";
    public static final String ProductCode99 = "99";

    public static final String ProductCode81 = "81";

    public static final String ProductCode51 = "51";
    public static final String ProductCode52 = "52";
    public static final String ProductCode53 = "53";
    public static final String ProductCode54 = "54";
    public static final String ProductCode55 = "55";
    public static final String ProductCode56 = "56";

    /**
     * Each trailing hex note equals the decimal number written in the string, e.g. 0x18 is 24 and
     * 0x0B is 11.
     */
    public static final String ProductCodeWP01 = "11";//0x0B
    public static final String ProductCode19 = "19";//0x13
    public static final String ProductCode24 = "24";//0x18
    public static final String ProductCode25 = "25";//0x19
    public static final String ProductCode26 = "26";//0x1A
    public static final String ProductCode27 = "27";//0x1B
    public static final String ProductCode28 = "28";//0x1C
    public static final String ProductCode29 = "29";//0x1D
    public static final String ProductCode23 = "23";//0x17

    public static final String ProductCodeWL03 = "20";//0x14
    public static final String ProductCodeWL02 = "21";//0x15
    public static final String ProductCodeWL01 = "22";//0x16

    public static final String SolrinorCamera30 = "30";
    public static final String SolrinorCamera31 = "31";
    public static final String SolrinorCamera32 = "32";
    public static final String SolrinorCamera33 = "33";
    public static final String SolrinorCamera34 = "34";
    public static final String SolrinorCamera35 = "35";
    public static final String SolrinorCamera36 = "36";
    public static final String SolrinorCamera37 = "37";
    public static final String SolrinorCamera38 = "38";
    public static final String SolrinorCamera39 = "39";

    /**
     * Set by the background download in loadCachedImage; stays null when the picture was already
     * on disk or could not be decoded.
     */
    public Bitmap pic = null;

    /**
     * Bit masks over the features field: bits 0, 1 and 2 are single flags, bits 26–28 hold the
     * level count, and bits 29–31 hold the sub-device count.
     */
    private static class DeviceFunction {
        public static final int Buzzer = 1;
        public static final int CurrentSensor = 1 << 1;
        public static final int Timer = 1 << 2;
        public static final int NumberOfLevel = 1 << 26 | 1 << 27 | 1 << 28;
        /**
         * Including 1 << 31 makes this mask negative as an int, which is why update shifts it with
         * >>> rather than >>.
         */
        public static final int NumberOfSocket = 1 << 29 | 1 << 30 | 1 << 31;
    }

    /**
     * Callback for setScheduler: onSuccess fires when the server's resCode is "200"
     * (case-insensitive); onFail fires for any other code, for an unparseable response and for a
     * transport failure.
     */
    public interface SetTimerInterface {
        void onSuccess();

        void onFail();
    }

    /**
     * Filled from the "place_group_room_id" key in update, or through setRoomId.
     */
    public String roomId;

    /**
     * The deviceType switch has empty cases and leaves res unchanged, so the result depends on
     * productCode alone. Unlisted codes fall to wt04_grid. The initial A400F image survives only
     * for codes 26–29 when the id's second byte is neither 53 nor 54.
     */
    public int getThumbnailResId() {
        int res = R.drawable.wl_a400f_grid;
        switch (deviceType) {
            case SolrinorCamera:

                break;
            case DeviceSocket:

                break;
            case DeviceLight:

                break;
            case DeviceSensor:

                break;
        }
        switch (productCode) {
            case "01":
            case "05":
            case "07":
                res = R.drawable.wt05_grid;
                break;
            case "06":
                res = R.drawable.wt06_grid;
                break;
            case "08":
                res = R.drawable.wt08_grid;
                break;
            case "09":
                res = R.drawable.wt09_grid;
                break;
            case "10":
                res = R.drawable.wt10_grid;
                break;
            case "12":
                res = R.drawable.wt12_grid;
                break;
            case "13":
                res = R.drawable.wt13_grid;
                break;
            case "14":
                res = R.drawable.wt14_grid;
                break;
            case "15":
                res = R.drawable.wt15_grid;
                break;
            case "17":
                res = R.drawable.wt17_grid;
                break;
            case "18":
                res = R.drawable.wt18_grid;
                break;
            case "19":
                res = R.drawable.wt19_grid;
                break;
            case "20":
            case "21":
            case "22":
            case "24":
            case "25":
                res = R.drawable.wl01_grid;
                break;
            case "23":
            case "4C":
                res = R.drawable.wl07_grid;
                break;
            case "26":
            case "27":
            case "28":
            case "29":
                // The second character of the ID selects the light variant ('4' keeps A400F)
                if (id.getBytes()[1] == 53) {
                    // Bytes 53 and 54 are the ASCII codes of the digits '5' and '6'.
                    res = R.drawable.wl_a500f_grid;
                } else if (id.getBytes()[1] == 54) {
                    res = R.drawable.wl_a600f_grid;
                }
                break;
            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
                res = R.drawable.ws01_grid;
                break;
            case "11":
            case "91":
            case "92":
            case "94":
                res = R.drawable.wp01_grid;
                break;
            case "93":
                res = R.drawable.wp03_grid;
                break;
            case "95":
                res = R.drawable.ws_1_grid;
                break;
            case "96":
                res = R.drawable.ws_2_grid;
                break;
            case "97":
                res = R.drawable.ws_3_grid;
                break;
            case "1A":
                res = R.drawable.wt21_grid;
                break;
            default:
                res = R.drawable.wt04_grid;
                break;
        }
        return res;
    }

    /**
     * Door and temperature sensors map to option index 3; every other sensor type maps to 1.
     */
    public static int getRuleUnitOptionsIndex(SensorType type) {
        switch (type) {
            case SensorDoor:
                return 3;
            case SensorTemperature:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * Builds an ARGB_8888 copy of the bitmap whose corners are cut away. An opaque rounded
     * rectangle is drawn as a mask, then the source is drawn over it with SRC_IN, so source pixels
     * appear only where the mask is opaque. The corner radius is 10% of the width, e.g. 200 px
     * wide gives a 20 px radius.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF rectF = new RectF(rect);

        final float roundPx = (float) (rect.width() * 0.1);

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent so the cut-away corners keep alpha 0 after
        // SRC_IN.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the alpha of this mask colour matters; SRC_IN keeps the source bitmap's colours
        // inside the rounded shape.
        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The mode must be set after the mask is drawn; set earlier, the mask itself would be
        // composited against the empty canvas and nothing would show.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Static lookup of the list icon for a product code; unlisted codes such as "10" or "17" keep
     * the wt04 default. Codes 81 and 95–97 reuse grid images, and light codes 20–29 (except 23)
     * share wl01.
     */
    public static int getIconResId(String productCode) {

        int id = R.drawable.wt04;

        switch (productCode) {

            case "01":
            case "05":
            case "07":
                id = R.drawable.wt05_07;
                break;

            case "06":
                id = R.drawable.wt06;
                break;
            case "08":
                id = R.drawable.wt08;
                break;

            case "09":
                id = R.drawable.wt09;
                break;
            case "19":
                id = R.drawable.wt19;
                break;
            case "12":
                id = R.drawable.wt12;
                break;
            case "13":
                id = R.drawable.wt13;
                break;
            case "14":
                id = R.drawable.wt14;
                break;
            case "15":
                id = R.drawable.wt15;
                break;
            case "23":
                id = R.drawable.wl07;
                break;
            case "18":
                id = R.drawable.wt18;
                break;
            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
                id = R.drawable.ws01;
                break;
            case "11":
            case "91":
            case "92":
            case "93":
            case "94":
            case "98":
            case "99":
                id = R.drawable.wp01;
                break;
            case "81":
                id = R.drawable.wp81_grid;
                break;
            case "95":
                id = R.drawable.ws_1_grid;
                break;
            case "96":
                id = R.drawable.ws_2_grid;
                break;
            case "97":
                id = R.drawable.ws_3_grid;
                break;
            case "4C":
                id = R.drawable.wt4c;
                break;
            case "20":
            case "21":
            case "22":
            case "24":
            case "25":
            case "26":
            case "27":
            case "28":
            case "29":
                id = R.drawable.wl01;
                break;
            case "1A":
                id = R.drawable.wt21;
                break;
        }

        return id;
    }

    /**
     * Static lookup of the placeholder photo for a product code. Codes 02, 03, 04 and 10 are
     * listed explicitly but resolve to the same wt04 photo as the fallback.
     */
    public static int getDefaultPhoto(String productCode) {
        int id = R.drawable.photo_default_wt04;

        switch (productCode) {
            case "02":
            case "03":
            case "04":
            case "10":
                id = R.drawable.photo_default_wt04;
                break;
            case "01":
            case "05":
                id = R.drawable.photo_default_wt05;
                break;

            case "06":
                id = R.drawable.photo_default_wt06;
                break;
            case "07":
                id = R.drawable.photo_default_wt07;
                break;
            case "08":
                id = R.drawable.photo_default_wt08;
                break;

            case "09":
            case "19":
                id = R.drawable.photo_default_wt09;
                break;

            case "18":
                id = R.drawable.photo_default_wt18;
                break;

            case "23":
            case "4C":
                id = R.drawable.photo_default_wl07;
                break;

            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
                id = R.drawable.photo_default_ws01;
                break;

            case "12":
                id = R.drawable.photo_default_wt12;
                break;
            case "13":
                id = R.drawable.photo_default_wt13;
                break;
            case "14":
                id = R.drawable.photo_default_wt14;
                break;
            case "15":
                id = R.drawable.photo_default_wt15;
                break;

            case "11":
            case "91":
            case "92":
            case "93":
            case "94":
            case "81":
            case "98":
            case "99":
                id = R.drawable.photo_default_wp01;
                break;
            case "95":
            case "96":
            case "97":
                id = R.drawable.photo_default_wall_switch;
                break;
            case "20":
            case "21":
            case "22":
            case "24":
            case "25":
            case "26":
            case "27":
            case "28":
            case "29":
                id = R.drawable.photo_default_wl01;
                break;
            case "1A":
                id = R.drawable.photo_default_wt21;
                break;
        }

        return id;
    }

    /**
     * Static lookup of the pairing instruction image. Several codes share one image, e.g. 1A uses
     * the wt05 instructions and 95–99 use wp01; unlisted codes fall back to wt04.
     */
    public static int getInstructionRes(String productCode) {
        int id = R.drawable.pair_instruction_wt04;
        switch (productCode) {
            case "01":
            case "05":
            case "1A":
                id = R.drawable.pair_instruction_wt05;
                break;
            case "06":
            case "07":
                id = R.drawable.pair_instruction_wt06;
                break;
            case "08":
                id = R.drawable.pair_instruction_wt08;
                break;

            case "09":
                id = R.drawable.pair_instruction_wt09;
                break;
            case "10":
                id = R.drawable.pair_instruction_wt10;
                break;
            case "19":
                id = R.drawable.pair_instruction_wt19;
                break;

            case "12":
                id = R.drawable.pair_instruction_wt12;
                break;

            case "13":
                id = R.drawable.pair_instruction_wt13;
                break;

            case "14":
                id = R.drawable.pair_instruction_wt14;
                break;

            case "15":
                id = R.drawable.pair_instruction_wt15;
                break;

            case "17":
                id = R.drawable.pair_instruction_wt17;
                break;

            case "18":
                id = R.drawable.pair_instruction_wt18;
                break;

            case "20":
            case "21":
            case "22":
                id = R.drawable.pair_instruction_light;
                break;

            case "23":
                id = R.drawable.pair_instruction_wl07;
                break;
            case "11":
            case "91":
            case "95":
            case "96":
            case "97":
            case "98":
            case "99":
                id = R.drawable.pair_instruction_wp01;
                break;
            case "92":
                id = R.drawable.pair_instruction_wp02;
                break;
            case "93":
                id = R.drawable.pair_instruction_wp03;
                break;
            case "94":
                id = R.drawable.pair_instruction_wp04;
                break;

            case "51":
            case "52":
            case "53":
            case "54":
            case "55":
            case "56":
                id = R.drawable.pair_instruction_ws01;
                break;
            case "4C":
                id = R.drawable.pair_instruction_wt4c;
                break;
        }

        return id;
    }

    /**
     * Evaluated once when the class loads. Cached picture files are named from picUrl in
     * loadCachedImage.
     */
    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic2/";

    /**
     * Indexed by DeviceStatus.ordinal() in getDetailStatusImage: index 0 is ON, 1 is OFF and 2 is
     * Disable. Each array needs three entries in that enum order.
     */
    private static final int[] DetailStatusIconDefault = {R.drawable.list_04_on_white, R.drawable.list_04_on_white, R.drawable.list_04_off_white};
    private static final int[] DetailStatusIcon07 = {R.drawable.list_07_open_white, R.drawable.list_07_on_white, R.drawable.list_07_off_white};
    private static final int[] DetailStatusIcon06 = {R.drawable.list_06_open_white, R.drawable.list_06_on_white, R.drawable.list_06_off_white};

    public static final int PowerOn = R.drawable.power_on;
    public static final int PowerOff = R.drawable.power_off;

    /**
     * Selector drawables returned by getModeToggleImage; the ...Disable set below is returned by
     * getModeToggleImageDisable for the same modes.
     */
    private static final int ToggleOff = R.drawable.toggle_off_selector;
    private static final int ToggleSilent = R.drawable.toggle_silent_selector;
    private static final int ToggleChime = R.drawable.toggle_chime_selector;
    private static final int ToggleAlert = R.drawable.toggle_alert_selector;

    private static final int ToggleAlertDisable = R.drawable.toggle_alert_disable;
    private static final int ToggleSilentDisable = R.drawable.toggle_silent_disable;
    private static final int ToggleChimeDisable = R.drawable.toggle_chime_disable;
    private static final int ToggleOffDisable = R.drawable.toggle_off_disable;

    private static final int ToggleOff_Off = R.drawable.toggle_off;
    private static final int ToggleChime_Off = R.drawable.toggle_chime;
    private static final int ToggleAlert_Off = R.drawable.toggle_alert;
    private static final int ToggleSilent_Off = R.drawable.toggle_silent;

    /**
     * Returned by getModeImage; the SAFE individual mode is drawn with the chime icon.
     */
    private static final int ModeIconOff = R.drawable.off_mode_off;
    private static final int ModeIconSilent = R.drawable.silent_mode_off;
    private static final int ModeIconSafe = R.drawable.chime_mode_off;
    private static final int ModeIconAlert = R.drawable.alert_mode_off;

    /**
     * Indexed by sensitivityLevel in getSensitivityImage: the 2-level set is used when
     * numberOfLevelSelect is 2, the 3-level set otherwise.
     */
    private static final int[] AssistButton04_2lvl = {R.drawable.button_sense_hi, R.drawable.button_sense_low};
    private static final int[] AssistButton04_3lvl = {R.drawable.button_sense_hi, R.drawable.button_sense_mid, R.drawable.button_sense_low};

    /**
     * PIR sensitivity images, indexed by sensitivityLevel. The newer set has four entries with the
     * 0-minute image last; the older sets have three entries. Which set is used depends on the hex
     * version and the app id.
     */
    private static final int[] AssistButton09 = {R.drawable.wt09_5_min, R.drawable.wt09_15_min, R.drawable.wt09_30_min, R.drawable.wt09_0_min};
    private static final int[] AssistButton09_OLD = {R.drawable.wt09_0_min, R.drawable.wt09_15_min, R.drawable.wt09_45_min};
    private static final int[] AssistButton09_6D = {R.drawable.wt09_5_min, R.drawable.wt09_15_min, R.drawable.wt09_30_min};
    private static final int[] AssistButton09_6A = {R.drawable.wt09_5_min, R.drawable.wt09_15_min, R.drawable.wt09_45_min};
    /**
     * Set when no cached file exists and picUrl contains "default"; in that case no download is
     * started.
     */
    private boolean defaultPic = false;
    // Property
    public SensorType sensorType;
    /**
     * Derived once in the constructor from productCode by
     * DeviceManager.checkDeviceTypeByProductCode.
     */
    public DeviceType deviceType;
    public String productCode;

    /**
     * update sets this from the "scode" key: "on" in any case gives ON, any other value gives OFF.
     */
    public DeviceStatus status;

    public String user_device_id;
    /**
     * Characters 5–6 of this id become productCode in the constructor.
     */
    public String id;
    public String type;
    public String title;
    public String version;
    public String time;
    public String picUrl;

    public String realPath;

    /**
     * True when the "battery" value equals "low", ignoring case; a missing key reads as "" and
     * gives false.
     */
    public boolean isLowBattery;
    public String mac_address = null;
    /**
     * Read from key "3" inside the "deviceFeverData" object.
     */
    public String signalStrength;
    /**
     * Parsed from "notice_mode"; it stays null until that key arrives, which getModeToggleImage
     * maps to resource 0.
     */
    public DeviceIndividualMode individualMode;
    public ValueAnimator animator = null;
    public ValueAnimator.AnimatorUpdateListener updateListener = null;

    /**
     * Timer entries rebuilt by parseSchedulerArray and serialized by setScheduler; after a
     * successful parse, hasTimerEnabled reflects whether any entry is enabled.
     */
    public ArrayList<NexusWPDevice.Timer> scheduler = new ArrayList<>();

    /**
     * True when the "change" key holds "change", ignoring case.
     */
    public boolean change;
    public boolean hasTimerEnabled;
    public boolean localAlarm;
    public String timezone = null;
    public boolean dst;
    public int internalTemperature;
    public int externalTemperature;

    public int internalLowBound = 0;
    public int internalUpBound = 120;

    public int externalLowBound = 0;
    public int externalUpBound = 120;

    /**
     * Read from key "Y" inside "deviceFeverData"; getSensitivityImage compares it with 8193.
     */
    public int macVer;

    public boolean isLost;
    public boolean shared;

    /**
     * Raw level from the "sensitivity" key. getSensitivityImage clamps it in place, so reading it
     * after that call may give a lower value than the server sent.
     */
    public int sensitivityLevel;
    /**
     * Boxed, but getIntegerFromJSON returns 0 rather than null when "seq" is missing or not an
     * integer.
     */
    public Integer seq;
    /**
     * Raw bitmask decoded by update; haveBuzzer, haveCurrentSensor, haveTimer, numberOfLevelSelect
     * and numberOfSubDevice are recomputed from it at the end of every update.
     */
    public int features;

    /*  device function   */
    public boolean haveBuzzer;
    /*  device function   */
    public boolean haveCurrentSensor;
    /*  device function   */
    public boolean haveTimer;

    /*  device function   */
    public int numberOfLevelSelect;
    /*  device function   */
    public int numberOfSubDevice;

    public enum DeviceType {DeviceSensor, DeviceSocket, DeviceLight, SolrinorCamera}

    /**
     * Chosen from productCode by getSensorTypeFromProductCode; it drives the clamping and image
     * choice in getSensitivityImage.
     */
    public enum SensorType {SensorNormal, SensorGSensor, SensorPanicButton, SensorDoor, SensorPanicKnob, SensorTemperature, SensorPIR, SensorPIRLight, SensorWaterLeak, SensorWaterLevel, SensorSoundLevel, SmartButton}

    /**
     * Declaration order matters: ordinals 0–2 index the DetailStatusIcon arrays.
     */
    public enum DeviceStatus {DEVICE_STATUS_ON, DEVICE_STATUS_OFF, DEVICE_STATUS_Disable}

    public enum DeviceIndividualMode {DEVICE_INDIVIDUAL_MODE_OFF, DEVICE_INDIVIDUAL_MODE_SILENT, DEVICE_INDIVIDUAL_MODE_SAFE, DEVICE_INDIVIDUAL_MODE_ALERT}

    /**
     * id is read before productCode is taken from it, and productCode before the two types,
     * because update and the lookups depend on all three. Example: id "ABCDE06XYZ" gives product
     * code "06", hence SensorDoor.
     */
    public NexusDevice(JSONObject jsonObject) {

        id = getStringFromJSON(jsonObject, "id");
        type = getStringFromJSON(jsonObject, "type");

        // An id of seven or fewer characters, including the "" returned for a missing key, leaves
        // productCode null.
        if (id.length() > 7)
            productCode = id.substring(5, 7);
        deviceType = DeviceManager.checkDeviceTypeByProductCode(productCode);
        sensorType = getSensorTypeFromProductCode(productCode);

        update(jsonObject);
    }

    /**
     * Maps a product code to its sensor type; codes not listed, such as "02", give SensorNormal.
     */
    public SensorType getSensorTypeFromProductCode(String productCode) {
        SensorType st = SensorType.SensorNormal;

        switch (productCode) {
            case "04":
            case "10":
                st = SensorType.SensorGSensor;
                break;
            case "07":
                st = SensorType.SensorPanicKnob;
                break;
            case "06":
                st = SensorType.SensorDoor;
                break;
            case "01":
            case "05":
                st = SensorType.SensorPanicButton;
                break;
            case "09":
            case "19":
                st = SensorType.SensorPIR;
                break;
            case "08":
            case "14":
            case "18":
                st = SensorType.SensorTemperature;
                break;
            case "23":
            case "4C":
                st = SensorType.SensorPIRLight;
                break;
            case "12":
                st = SensorType.SensorWaterLeak;
                break;
            case "13":
                st = SensorType.SensorWaterLevel;
                break;
            case "15":
                st = SensorType.SensorSoundLevel;
                break;
            case "1A":
                st = SensorType.SmartButton;
                break;
        }

        return st;
    }

    /**
     * Keys absent from the JSON leave their fields untouched, so update can be called again with
     * partial data. Each key is first mapped to an index and then the index picks the field to
     * set. After the loop, the timer list, the feature flags and the cached image are refreshed
     * whatever keys were present.
     */
    public void update(JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        int keyIndex = -1;

        // Update property
        Iterator<String> iter = jsonObject.keys();

        // Four 12-character entries with ids 00–03. When "not_in_alert" is absent, this default is
        // what the final parseSchedulerArray call rebuilds the scheduler from.
        String timerStr = "0000FFFFFFFF,0100FFFFFFFF,0200FFFFFFFF,0300FFFFFFFF";
        while (iter.hasNext()) {
            String key = iter.next();
            switch (key) {
                case "title":
                    keyIndex = 0;
                    break;
                case "time":
                    keyIndex = 1;
                    break;
                case "picUrl":
                    keyIndex = 2;
                    break;
                case "version":
                    keyIndex = 3;
                    break;
                case "battery":
                    keyIndex = 4;
                    break;
                case "localalarm":
                    keyIndex = 5;
                    break;
                case "seq":
                    keyIndex = 6;
                    break;
                case "scode":
                    keyIndex = 7;
                    break;
                case "change":
                    keyIndex = 8;
                    break;
                case "is_lost":
                    keyIndex = 9;
                    break;
                case "sensitivity":
                    keyIndex = 10;
                    break;
                case "dst":
                    keyIndex = 11;
                    break;
                case "place_group_room_id":
                    keyIndex = 12;
                    break;
                case "user_device_id":
                    keyIndex = 13;
                    break;
                case "device":
                    keyIndex = 14;
                    break;
                case "deviceFeverData":
                    keyIndex = 15;
                    break;
                case "notice_mode":
                    keyIndex = 16;
                    break;
                case "not_in_alert":
                    keyIndex = 17;
                    break;
                case "features":
                    keyIndex = 18;
                    break;
                default:
                    keyIndex = -1;
                    break;
            }
            // Case order here does not matter; each index sets one field. Unknown keys reach this
            // switch with index -1 and are ignored.
            switch (keyIndex) {
                case 0: // Title
                    this.title = getStringFromJSON(jsonObject, key);
                    break;
                case 1: // Time
                    this.time = getStringFromJSON(jsonObject, key);
                    break;
                case 2: // PicUrl
                    this.picUrl = getStringFromJSON(jsonObject, key);
                    break;
                case 3: // Version
                    this.version = getStringFromJSON(jsonObject, key);
                    break;
                case 4: // isLowBattery
                    this.isLowBattery = getStringFromJSON(jsonObject, key).equalsIgnoreCase("low");
                    break;
                case 5: // localalarm
                    this.localAlarm = getStringFromJSON(jsonObject, key).equalsIgnoreCase("enable");
                    break;
                case 6: // seq
                    this.seq = getIntegerFromJSON(jsonObject, key);
                    break;
                case 7: // scode status
                    // Any value other than "on", including a missing or empty one, yields OFF.
                    this.status = getStringFromJSON(jsonObject, key).equalsIgnoreCase("on") ? DeviceStatus.DEVICE_STATUS_ON : DeviceStatus.DEVICE_STATUS_OFF;
                    break;
                case 8: // change
                    this.change = getStringFromJSON(jsonObject, key).equalsIgnoreCase("change");
                    break;
                case 9: // isLost
                    this.isLost = getBooleanFromJSON(jsonObject, key);
                    break;
                case 10: // sensitivityLevel
                    this.sensitivityLevel = getIntegerFromJSON(jsonObject, key);
                    break;
                case 11: // DST
                    this.dst = getBooleanFromJSON(jsonObject, key);
                    break;
                case 12: // RoomID
                    this.roomId = getStringFromJSON(jsonObject, key);
                    break;
                case 18: // Features, hex encoded
                    try {
                        // Read as 32 unsigned bits, so "80000000" sets bit 31. An empty or
                        // non-hex value lands in the catch and clears every feature flag.
                        this.features = (int) Long.parseLong(getStringFromJSON(jsonObject, "features"), 16);
                    } catch (Exception e) {
                        this.features = 0;
                        e.printStackTrace();
                    }
                    break;
                case 13: // UserDeviceID
                    this.user_device_id = getStringFromJSON(jsonObject, "user_device_id");
                    break;
                // Matching is case-sensitive: "OFF" gives MODE_OFF, but "off", an unknown word or
                // a missing value falls to the default and gives ALERT.
                case 16:
                    String modeStr = getStringFromJSON(jsonObject, key);
                    int typeIndex = -1;
                    switch (modeStr) {
                        case "ALERT":
                            typeIndex = 0;
                            break;
                        case "SAFE":
                            typeIndex = 1;
                            break;
                        case "SILENT":
                            typeIndex = 2;
                            break;
                        case "OFF":
                            typeIndex = 3;
                            break;
                    }

                    switch (typeIndex) {
                        case 0:
                            individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                            break;
                        case 1:
                            individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SAFE;
                            break;
                        case 2:
                            individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_SILENT;
                            break;
                        case 3:
                            individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_OFF;
                            break;
                        default:
                            individualMode = DeviceIndividualMode.DEVICE_INDIVIDUAL_MODE_ALERT;
                            break;
                    }
                    break;
                case 17:
                    // The timer string is parsed here and parsed again after the loop; both runs
                    // use the same string and give the same list.
                    timerStr = getStringFromJSON(jsonObject, key);
                    parseSchedulerArray(timerStr);
                    break;
                case 14:
                    // Only mac_address is read from this nested object. Reusing key inside is
                    // harmless because the outer loop reads a fresh key at its top.
                    JSONObject device_info = getObjectFromJSON(jsonObject, key);
                    if (device_info != null) {
                        Iterator<String> info_iter = device_info.keys();

                        while (info_iter.hasNext()) {
                            key = info_iter.next();

                            if (key.equals("mac_address"))
                                this.mac_address = getStringFromJSON(device_info, key);
                        }
                    }
                    break;
                case 15:
                    // Key "Y" is read as an int into macVer and key "3" as a string into
                    // signalStrength; other keys in this object are ignored.
                    JSONObject device_data = getObjectFromJSON(jsonObject, key);
                    if (device_data != null) {
                        Iterator<String> info_iter = device_data.keys();

                        while (info_iter.hasNext()) {
                            key = info_iter.next();

                            if (key.equals("Y")) {
                                this.macVer = getIntegerFromJSON(device_data, key);
                            } else if (key.equals("3")) {
                                this.signalStrength = getStringFromJSON(device_data, key);
                            }
                        }
                    }
                    break;
            }

        }

        {
            // Runs on every update, so the scheduler is rebuilt even when no timer key was sent.
            parseSchedulerArray(timerStr);
        }
        // Example: features 0x0C000005 sets bits 0 and 2, so haveBuzzer and haveTimer are true and
        // haveCurrentSensor is false.
        haveBuzzer = (features & DeviceFunction.Buzzer) > 0;
        haveCurrentSensor = (features & DeviceFunction.CurrentSensor) > 0;
        haveTimer = (features & DeviceFunction.Timer) > 0;
        // Same example: 0x0C000005 & the level mask is 0x0C000000, and shifting right by 26 gives
        // 3 levels. A plain >> is enough here because bits 26–28 lie below the sign bit.
        numberOfLevelSelect = (features & DeviceFunction.NumberOfLevel) >> 26;
        // Bits 29–31 hold the sub-device count, 0–7.
        numberOfSubDevice = (features & DeviceFunction.NumberOfSocket) >>> 29;

        // Called last so the fields are already set when it runs. Any exception, e.g. from a null
        // picUrl, is caught here and does not undo the fields set above.
        try {
            loadCachedImage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps picUrl to a file under CACHE_PATH by replacing '/', '?' and '=' with '_', e.g.
     * "img/a?v=1" becomes "img_a_v_1". An existing file only records realPath. A missing file
     * either marks defaultPic or starts a background download. The download sets pic and realPath
     * later, on another thread, so callers cannot rely on them once update returns.
     */
    private void loadCachedImage() {
        String filePath = CACHE_PATH + picUrl.replace("/", "_").replace("?", "_").replace("=", "_");
        File imageFile = new File(filePath);

        if (!imageFile.exists()) {
            if (picUrl.contains("default")) {
                defaultPic = true;
                return;
            }

            new AsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String... params) {

                    InputStream input = null;
                    try {
                        // The download URL is the base host from RetrofitClient.host with picUrl
                        // appended.
                        String URL = RetrofitClient.host("https://app.devicecloud.example/") + picUrl;
                        File cacheDir = new File(CACHE_PATH);
                        if (!cacheDir.exists()) {
                            // mkdirs also creates missing parent folders of the cache path.
                            cacheDir.mkdirs();
                            Log.v("make dir", "make dir");
                        }
                        input = new URL(URL).openStream();
                        pic = BitmapFactory.decodeStream(input);
                        // A response that does not decode as an image stops here; no file is
                        // written and realPath stays unset.
                        if (pic == null) return null;
                        OutputStream outputStream = new FileOutputStream(filePath);
                        try {
                            // PNG is lossless, so the quality argument 60 has no effect on the
                            // written file.
                            pic.compress(Bitmap.CompressFormat.PNG, 60, outputStream);
                            // realPath is set after compress returns and before the stream is
                            // closed.
                            realPath = filePath;
                        } finally {
                            outputStream.close();
                        }

                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (input != null)
                                input.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    return null;
                }
            }.execute();
        } else {
            // An earlier realPath is kept; it is only filled when still null.
            if (realPath == null)
                realPath = filePath;
        }
    }

    /**
     * Splits the comma-separated string and rebuilds scheduler from 12-character entries. An entry
     * of any other length, or a null string, throws to the outer catch, which appends four default
     * timers. An empty string splits to one empty entry and therefore also ends with the defaults.
     */
    public void parseSchedulerArray(String timerStr) {
        try {

            if (timerStr != null) {
                String[] timer = timerStr.split(",");
                scheduler.clear();
                for (int i = 0; i < timer.length; i++) {
                    try {
                        String str = timer[i];
                        // Example: "0100FFFFFFFF" has 12 characters and becomes one Timer;
                        // "0100FF" clears the list and forces the defaults.
                        if (str.length() == 12) {
                            NexusWPDevice.Timer entry = new NexusWPDevice.Timer(str);
                            scheduler.add(entry);
                        } else {
                            scheduler.clear();
                            throw new Exception();
                        }
                    } catch (NumberFormatException e) {
                        // A malformed entry drops only that entry; the rest are kept.
                        Log.e("NexusDevice", "Parse Timer Error");
                    }
                }
            } else
                throw new Exception();

            hasTimerEnabled = false;
            // ORs the enable flag of every kept entry, so one enabled timer makes hasTimerEnabled
            // true.
            for (NexusWPDevice.Timer entry : scheduler) hasTimerEnabled |= entry.getIsEnable();

        } catch (Exception e) {

            for (int i = 0; i < 4; i++) {
                NexusWPDevice.Timer entry = new NexusWPDevice.Timer();
                // Default ids are two-digit uppercase hex: i = 0..3 gives "00", "01", "02", "03".
                entry.id = String.format("%02X", i);
                scheduler.add(entry);
            }

        }
    }

    /**
     * Returns a string resource for "ON" or "OFF" only; the keys are case-sensitive. A door sensor
     * (product code "06") maps to Open/Close, and every other product maps both keys to Alert.
     */
    public int getAlarmStatusString(String status) {
        Map<String, Integer> dict = new HashMap<>();

        switch (productCode) {
            case NexusDevice.DoorSensor:
                dict.put("ON", R.string.Open);
                dict.put("OFF", R.string.Close);
                break;
            default:
                dict.put("ON", R.string.Alert);
                dict.put("OFF", R.string.Alert);
                break;
        }

        return dict.get(status);
    }

    /**
     * Returns the selector for the current individual mode, with SAFE shown as the chime toggle,
     * or 0 when no mode has been parsed yet.
     */
    public int getModeToggleImage() {
        int res = ToggleOff;
        if (individualMode != null) {
            switch (individualMode) {
                case DEVICE_INDIVIDUAL_MODE_OFF:
                    res = ToggleOff;
                    break;
                case DEVICE_INDIVIDUAL_MODE_ALERT:
                    res = ToggleAlert;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SAFE:
                    res = ToggleChime;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SILENT:
                    res = ToggleSilent;
                    break;
            }
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Same mapping as getModeToggleImage but with the disabled drawables; 0 when no mode has been
     * parsed.
     */
    public int getModeToggleImageDisable() {
        int res = ToggleOffDisable;
        if (individualMode != null) {
            switch (individualMode) {
                case DEVICE_INDIVIDUAL_MODE_OFF:
                    res = ToggleOffDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_ALERT:
                    res = ToggleAlertDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SAFE:
                    res = ToggleChimeDisable;
                    break;
                case DEVICE_INDIVIDUAL_MODE_SILENT:
                    res = ToggleSilentDisable;
                    break;
            }
        } else {
            res = 0;
        }
        return res;
    }

    /**
     * Maps the individual mode to its icon, with SAFE shown as the chime icon; individualMode must
     * already be set.
     */
    public int getModeImage() {
        int res = ModeIconOff;
        switch (individualMode) {
            case DEVICE_INDIVIDUAL_MODE_OFF:
                res = ModeIconOff;
                break;
            case DEVICE_INDIVIDUAL_MODE_ALERT:
                res = ModeIconAlert;
                break;
            case DEVICE_INDIVIDUAL_MODE_SAFE:
                res = ModeIconSafe;
                break;
            case DEVICE_INDIVIDUAL_MODE_SILENT:
                res = ModeIconSilent;
                break;
        }
        return res;
    }

    /**
     * Selects the icon set by product code (06, 07 or default) and indexes it by status ordinal.
     * Example: a door sensor with status OFF has ordinal 1 and gets list_06_on_white.
     */
    public int getDetailStatusImage() {
        int index = -1;
        switch (productCode) {
            case "06":
                index = 0;
                break;
            case "07":
                index = 1;
                break;
        }

        int[] DetailImage = DetailStatusIconDefault;

        switch (index) {
            case 0:
                DetailImage = DetailStatusIcon06;
                break;
            case 1:
                DetailImage = DetailStatusIcon07;
                break;
        }

        int res = DetailImage[status.ordinal()];

        return res;
    }

    /**
     * Clamps sensitivityLevel in place, then picks an image array and returns the entry at that
     * level. PIR sensors with the new images are capped at 3. Other sensors, and PIR sensors with
     * the old images, are capped at numberOfLevelSelect - 1, except when that count is 0. Non-PIR,
     * non-G-sensor types get the array {0}.
     */
    public int getSensitivityImage() {

        boolean useNewImage = false;
        int[] AssistButtonImg = null;
        Log.v("sensitivtyLevel", "sensitivityLevel");
        if (sensorType == SensorType.SensorPIR) {
            // version is parsed as hex: "6E" is 110, so versions from 6E upward, or app id "200",
            // use the four-image set.
            useNewImage = (Integer.parseInt(version, 16) >= Integer.parseInt("6E", 16) || Common.AppID.equals("200"));
            if (useNewImage) {
                if (sensitivityLevel >= 4)
                    sensitivityLevel = 3;
            } else {
                if ((sensitivityLevel >= numberOfLevelSelect) && numberOfLevelSelect != 0)
                    sensitivityLevel = (numberOfLevelSelect - 1);
            }

        } else {
            if ((sensitivityLevel >= numberOfLevelSelect) && numberOfLevelSelect != 0)
                sensitivityLevel = (numberOfLevelSelect - 1);
        }

        switch (sensorType) {
            case SensorGSensor:
                if (numberOfLevelSelect == 2)
                    AssistButtonImg = AssistButton04_2lvl;
                else
                    AssistButtonImg = AssistButton04_3lvl;
                break;

            case SensorPIR: {
                // Example: version "6B" is 107, which is at most 0x6D (109) but above 0x6A (106),
                // so the 6D set is chosen; "6A" or lower picks the OLD set.
                boolean has_OLD_img = Integer.parseInt(version, 16) <= Integer.parseInt("6D", 16) && !Common.AppID.equals("200");
                if (has_OLD_img) {
                    boolean is_Old_version = Integer.parseInt(version, 16) <= Integer.parseInt("6A", 16);

                    if (is_Old_version) {
                        AssistButtonImg = AssistButton09_OLD;
                        Log.v("version", "AssistButton09_OLD");
                    } else {
                        AssistButtonImg = AssistButton09_6D;
                        Log.v("version", "AssistButton09_6D");
                    }
                } else {
                    AssistButtonImg = AssistButton09;
                    Log.v("version", "AssistButton09");
                }

                // Devices with MAC version 0x2001 have no 0-minute option
                if (macVer == 8193) {
                    // The swap writes into a copy, so the shared arrays keep their 0-minute image.
                    AssistButtonImg = AssistButtonImg.clone();
                    // Replaces each 0-minute image with the 5-minute one, e.g. AssistButton09
                    // becomes 5, 15, 30, 5 minutes.
                    for (int index = 0; index < AssistButtonImg.length; index++) {
                        if (AssistButtonImg[index] == R.drawable.wt09_0_min)
                            AssistButtonImg[index] = R.drawable.wt09_5_min;
                    }
                }
                break;
            }
            default:
                AssistButtonImg = new int[]{0};
                break;
        }

        // sensitivityLevel must be within the chosen array; the clamping above is what keeps it in
        // range.
        return AssistButtonImg[sensitivityLevel];
    }


    /**
     * Arrays.toString yields "[a, b, c]" from each Timer's toString; removing the brackets and
     * spaces leaves "a,b,c", the comma-joined form that parseSchedulerArray reads. The spaces are
     * removed everywhere, including inside entries.
     */
    public void setScheduler(final SetTimerInterface setTimerInterface) {
        String timerStr = Arrays.toString(scheduler.toArray()).replace("[", "").replace("]", "").replace(" ", "");
        RetrofitAPI.setDeviceScheduler(this.id, timerStr, new RetrofitAPI.RetrofitCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The edit flag on the detail screen is cleared on every transport success, before
                // the resCode is checked.
                DeviceDetailActivity.DeviceDetail.setEdit(false);
                try {
                    // A response without "resCode", or one that is not JSON, throws JSONException
                    // and is reported as onFail.
                    String resCode = new JSONObject(response).getString("resCode");
                    if (resCode.equalsIgnoreCase("200"))
                        setTimerInterface.onSuccess();
                    else {
                        setTimerInterface.onFail();
                    }
                } catch (JSONException e) {
                    setTimerInterface.onFail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String response) {
                setTimerInterface.onFail();
            }
        });
    }

    /**
     * Returns "" instead of null when the key is missing, so callers can call equalsIgnoreCase on
     * the result directly; the log line includes this device's id.
     */
    protected String getStringFromJSON(JSONObject jsonObject, String key) {
        String result = "";

        try {
            result = jsonObject.getString(key);
        } catch (JSONException e) {
            Log.v("NexusDevice", "DeviceID: " + id + "  Input JSON missing property: " + key);
        }
        return result;
    }

    /**
     * Returns 0 when the key is missing or cannot be read as an int, so a missing "sensitivity"
     * resets sensitivityLevel to 0 only if the key is present but bad.
     */
    protected int getIntegerFromJSON(JSONObject jsonObject, String key) {
        int result = 0;

        try {
            result = jsonObject.getInt(key);
        } catch (JSONException e) {
            Log.v("NexusDevice", "DeviceID: " + id + "  Input JSON missing property or not Integer: " + key);
        }
        return result;
    }

    /**
     * Returns false when the key is missing or not a boolean.
     */
    protected boolean getBooleanFromJSON(JSONObject jsonObject, String key) {
        boolean result = false;

        try {
            result = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            Log.v("NexusDevice", "DeviceID: " + id + "  Input JSON missing property or not Boolean: " + key);
        }
        return result;
    }

    /**
     * Returns null when the key is missing or not an object; update checks for null before
     * iterating.
     */
    protected JSONObject getObjectFromJSON(JSONObject jsonObject, String key) {
        JSONObject result = null;

        try {
            result = jsonObject.getJSONObject(key);
        } catch (JSONException e) {
            Log.v("NexusDevice", "DeviceID: " + id + "  Input JSON missing property or not JSONObject: " + key);
        }
        return result;
    }

    /**
     * Returns null when the key is missing or not an array.
     */
    protected JSONArray getArrayFromJSON(JSONObject jsonObject, String key) {
        JSONArray result = null;

        try {
            result = jsonObject.getJSONArray(key);
        } catch (JSONException e) {
            Log.v("NexusDevice", "DeviceID: " + id + "  Input JSON missing property or not JSONArray: " + key);
        }
        return result;
    }

    @Override
    public String toString() {
        // Example output: "<Hall>  ID: ABCDE06XYZ  ver: 6E  Status: DEVICE_STATUS_ON  Change:
        // false".
        return String.format("<%s>  ID: %s  ver: %s  Status: %s  Change: %s", title, id, version, status, change);
    }

    public String getRoomId() {
        return roomId;
    }

    /**
     * Overwrites the value that update took from "place_group_room_id"; a later update carrying
     * that key replaces it again.
     */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
