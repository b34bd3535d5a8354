package com.solrinor.util;

/**
 * Compares dotted version strings number by number ("1.10" is newer than "1.9"). Missing parts
 * count as 0 and a part that isn't a number counts as 0.
 */
public class VersionComparison {

    /**
     * True when version is older than reference; an equal or unknown (null) version gives false.
     */
    public static boolean checkVersion(String reference, String version) {
        if (version == null) {
            return false;
        }
        String[] r = reference.trim().split("\\.");
        String[] v = version.trim().split("\\.");
        for (int i = 0; i < Math.max(r.length, v.length); i++) {
            int a = i < r.length ? toInt(r[i]) : 0;
            int b = i < v.length ? toInt(v[i]) : 0;
            if (a != b) {
                return b < a;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
