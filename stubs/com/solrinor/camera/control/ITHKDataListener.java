/*
 * Stand-in for the camera SDK's list callback: a status as ITHKStatusListener's and the list.
 */
package com.solrinor.camera.control;

import org.json.JSONArray;

public interface ITHKDataListener {
    void ithkData(int statusCode, JSONArray data);
}
