/*
 * Stand-in for the SDK's request headers: one set per purpose, named by getInstance(name). The
 * stand-in servers need no headers, so the sets are empty.
 */
package com.solrinor.util;

import java.util.HashMap;
import java.util.Map;

public class Headers {

    private static final Map<String, Headers> sets = new HashMap<String, Headers>();

    public static synchronized Headers getInstance(String name) {
        Headers headers = sets.get(name);
        if (headers == null) {
            headers = new Headers();
            sets.put(name, headers);
        }
        return headers;
    }
}
