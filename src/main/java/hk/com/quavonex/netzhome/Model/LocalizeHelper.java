package hk.com.quavonex.netzhome.Model;

import java.util.Locale;

/**
 * The server's language code for a UI locale: the app's languages map to their own code, others to English.
 */
public class LocalizeHelper {
    public static String getDefaultLanguage(Locale locale) {
        return locale.getLanguage().equals(Locale.TRADITIONAL_CHINESE.getLanguage()) ? "zh-TW" : "en";
    }
}
