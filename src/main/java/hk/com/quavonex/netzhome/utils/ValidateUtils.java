/*
 * True only for non-null text that Android's email pattern matches in full.
 */
package hk.com.quavonex.netzhome.utils;

import android.util.Patterns;

public class ValidateUtils {
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
