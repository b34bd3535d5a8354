/*
 * Takes the UTF-8 bytes of key and data and formats each byte of the 20-byte digest as two hex
 * digits, giving 40 characters.
 */
package com.solrinor.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 of data keyed by key, as lower-case hex.
 */
public class SHA1Util {

    public static String hex_hmac_sha1(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
                // The & 0xff turns the signed byte into 0 to 255, so -1 prints as ff.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Failures of algorithm lookup or key setup come out unchecked.
            throw new IllegalStateException(e);
        }
    }
}
