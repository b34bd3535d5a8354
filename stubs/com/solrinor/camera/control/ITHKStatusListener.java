/*
 * Stand-in for the camera SDK's result callback: 0 success; otherwise 1 bad request, 2 bad
 * partner code, 3 not yet, 4 already bound, 5 no such camera, 7 camera offline, 9 already done
 * (logged in, duplicate), -1 time-out.
 */
package com.solrinor.camera.control;

public interface ITHKStatusListener {
    void ithkStatus(int statusCode);
}
