/*
 * Stand-in for the camera SDK's smart-link (gateway) provisioning. The stand-in cameras
 * (standin.camera.CameraCloud) take their Wi-Fi settings by sound wave only (ITHKSWBindManager),
 * so smart-link reaches none of them and this manager never reports a bind.
 */
package com.solrinor.camera.control;

import android.content.Context;

public class ITHKGatewayBindManager {

    public ITHKGatewayBindManager(Context context) {
    }

    public void setCheckBindStatusListener(ITHKStatusListener listener) {
    }

    public void startGateWayBind(String ssid, String password) {
    }

    public void stopSmarkLink() {
    }
}
