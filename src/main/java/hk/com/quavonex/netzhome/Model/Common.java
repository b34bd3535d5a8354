package hk.com.quavonex.netzhome.Model;

import android.os.Environment;

import java.util.Locale;
import java.util.TimeZone;

import hk.com.quavonex.netzhome.Api.RetrofitClient;
import hk.com.quavonex.netzhome.BuildConfig;

/**
 * The app's constants and its session state. UserID, PW_Session and Mode are set at run time.
 */
public final class Common {

    public static String UserID;
    public static String PW_Session;
    public static String Mode;

    /** The brand of this build (BuildConfig.APP_ID, set in the pom). */
    public static String AppID = BuildConfig.APP_ID;

    public static final String operation_type = "android";
    public static final String api_key_index = "1";
    public static final String camera_API_key = "netzhome";
    /** Customer code sent in the pairing packets; PairActivity accepts device ids of this customer. */
    public static final String CustomerID = "A8888";
    /** Partner code of the camera cloud login. */
    public static final String pCode = "netzhome";
    public static final String app_cache_name = "netzhome_cache";
    public static final String CAM_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.netzHome/pic/cameraThumbnails/";

    /** The language code is appended to this one. */
    public static final String USERINSTRUCTIONS_URL = RetrofitClient.host("https://app.smarthome.example/") + "help/";
    public static final String TERMSCONDITIONS_URL = RetrofitClient.host("https://app.smarthome.example/") + "terms";
    public static final String ABOUTUS_URL = RetrofitClient.host("https://app.smarthome.example/") + "about";

    /** Bulbs that answer on the LAN (port 9999); each is also a NEW_LIGHT_BULBS code. */
    public static final String[] DIRECT_CONTROL_PRODUCT_CODES = {"26", "27", "28", "29"};
    /** Lights whose colour page is LightColorSetting2. */
    public static final String[] NEW_LIGHT_BULBS = {"26", "27", "28", "29"};

    /** Selectable colour temperatures in Kelvin, warm to cool; the first is the default. */
    public static final int[] COLOR_TEMP_AVAILABLE_VALUES = {2700, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 6500};

    /** Per preset: the button's colour, the RGB value stored and sent. */
    public static final int[][] PRESET_COLOR_REF = {
            {0xFFFF0000, 0xFF0000},
            {0xFF00FF00, 0x00FF00},
            {0xFF0000FF, 0x0000FF},
            {0xFFFFFF00, 0xFFFF00},
            {0xFFFF00FF, 0xFF00FF},
    };

    /** Per preset: the button's colour, unused, the swatch colour, the colour temperature sent. */
    public static final int[][] PRESET_COLOR_WHITE_REF = {
            {0xFFFF9227, 0, 0xFFFF9227, 2700},
            {0xFFFFC993, 0, 0xFFFFC993, 3500},
            {0xFFFFFFFF, 0, 0xFFFFFFFF, 4500},
            {0xFFE3F5FF, 0, 0xFFE3F5FF, 5500},
            {0xFFC6EAFF, 0, 0xFFC6EAFF, 6500},
    };

    private static final int WARM = 0xFF9227, COOL = 0xC6EAFF, NEUTRAL_KELVIN = 4500;

    /**
     * The RGB shown for a colour temperature: warm orange at the lowest, white at 4500 K, cool blue at
     * the highest, blended in between.
     */
    public static int getKelvinDisplayColor(int kelvin) {
        int lowest = COLOR_TEMP_AVAILABLE_VALUES[0];
        int highest = COLOR_TEMP_AVAILABLE_VALUES[COLOR_TEMP_AVAILABLE_VALUES.length - 1];
        kelvin = Math.max(lowest, Math.min(highest, kelvin));
        int end = kelvin < NEUTRAL_KELVIN ? WARM : COOL;
        float r = kelvin < NEUTRAL_KELVIN ? (NEUTRAL_KELVIN - kelvin) / (float) (NEUTRAL_KELVIN - lowest)
                : (kelvin - NEUTRAL_KELVIN) / (float) (highest - NEUTRAL_KELVIN);
        int color = 0;
        for (int shift = 16; shift >= 0; shift -= 8) {
            int channel = (end >> shift) & 0xFF;
            color |= Math.round(255 - (255 - channel) * r) << shift;
        }
        return color;
    }

    /** The languages the app offers. */
    public static Locale[] getLocaleList() {
        return new Locale[]{Locale.ENGLISH, Locale.TRADITIONAL_CHINESE};
    }

    public static String getDisplayNameForLocale(Locale locale) {
        return locale.getDisplayName(locale);
    }

    /** The phone's standard time offset from UTC in hours, e.g. "8.0" or "-5.5". */
    public static String getTimeZoneOffset() {
        return String.valueOf(TimeZone.getDefault().getRawOffset() / 3600000.0);
    }
}
