/*
 * Static helpers over a single SharedPreferences file, opened in private mode under the name
 * Common.app_cache_name. Each call fetches the preferences again through getSP, and every write
 * commits synchronously. The string constants are keys for these helpers. The constructor is
 * private, so callers use only the static methods.
 */
package hk.com.quavonex.netzhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.quavonex.netzhome.Model.Common;

import java.util.Map;

public class SPUtils {

    private static SPUtils spUtils;

    public static final String NICKNAME = "NICKNAME";
    public static final String APPVERSION = "APPVERSION";
    public static final String APPINTERVAL = "APPINTERVAL";
    public static final String FIRSTOPEN = "FIRSTOPEN";
    public static final String REMINDLOCALALERT = "REMIND_LOCAL_ALERT";
    public static final String USERNAME = "USERNAME";
    public static final String USERID = "USERID";
    public static final String PASSWORD = "PASSWORD";
    public static final String PW_SESSION = "PW_SESSION";
    public static final String REMEMBER_ME = "RememberMe";
    public static final String TOKEN = "TOKEN";
    public static final String DEVICEID = "DEVICEID";
    public static final String SUBID = "SubID";
    private static final String APP_CACHE_NAME = Common.app_cache_name;
    public static final String SAVED_DEVICE_LIST = "SAVED_DEVICE_LIST";
    public static final String WIFINAME = "WIFINAME";
    public static final String WIFIPASS = "WIFIPASS";
    public static final String HIDE_PASSWORD = "HIDE_PASSWORD";
    public static final String TEMP_IS_F = "TEMP_IS_F";
    private SPUtils(Context context) {
    }

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(APP_CACHE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Only String and Boolean values are stored; values of any other type, such as Integer, and
     * null values are skipped without error.
     */
    public static void saveSpInfo(Context context,
                                  Map<String, Object> dataMap) {

        // Adds to the caller's own map, so the map holds isFirst=true afterwards and that value is
        // always written.
        dataMap.put("isFirst", true);
        SharedPreferences.Editor editor = getSP(context).edit();

        for (Map.Entry<String, Object> string : dataMap.entrySet()) {
            if (string.getValue() instanceof String) {
                editor.putString(string.getKey(), string.getValue().toString());
            }
            if (string.getValue() instanceof Boolean) {
                editor.putBoolean(string.getKey(),
                        Boolean.parseBoolean(string.getValue().toString()));
            }

        }
        // Writes synchronously; the boolean result of commit is not checked.
        editor.commit();
    }

    public static boolean isContain(Context context, String key) {
        SharedPreferences sp = getSP(context);
        return sp.contains(key);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getSP(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences sp = getSP(context);
        // A missing key gives an empty string, never null.
        return sp.getString(key, "");
    }

    /**
     * na is unboxed for getInt, so a null default throws NullPointerException.
     */
    public static int getInt(Context context, String key, Integer na) {
        SharedPreferences sp = getSP(context);
        return sp.getInt(key, na);
    }

    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getSP(context);
        // Missing keys read as true, so a flag that was never written counts as set.
        return sp.getBoolean(key, true);
    }

    public static Boolean getBoolean(Context context,
                                     String key,
                                     boolean defaultValue) {
        SharedPreferences sp = getSP(context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * Wipes the file but keeps the username and remember-me flag: both are read first, everything
     * is cleared, then the two are written back. A missing REMEMBER_ME comes back as true because
     * of the getBoolean default.
     */
    public static void clearAccount(Context context) {
        String username = SPUtils.getString(context, USERNAME);
        boolean rememberme = SPUtils.getBoolean(context, REMEMBER_ME);
        boolean isSuccessful = false;

        // Retries clear and commit until commit reports success, so the caller blocks for as long
        // as commits fail.
        while (!isSuccessful) {
            isSuccessful = SPUtils.getSP(context).edit().clear().commit();
        }
        SPUtils.putString(context, USERNAME, username);
        SPUtils.putBoolean(context, REMEMBER_ME, rememberme);

    }
}
