package com.solrinor.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

/**
 * SDK-wide settings and the state of the current media session.
 */
public class UtilParam {

    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ItkCamera/";
    private static final String PROTOCOL = "v3.1";

    /** 0 live, 1 playback. */
    public static int VIDEO_TYPE = 0;
    /** Cached stills of each camera, as IMGPATH + sid + ".jpg". */
    public static String IMGPATH = ROOT + "img/";
    /** Where snapshots and recordings are saved. */
    public static String ScreenShotPath = ROOT + "shot/";
    /** How the stream is reached: 1 offline, 2 LAN, 3 port mapping, 4 NAT traversal, 5 relay. */
    public static int Media_Link_Type = 1;
    /** Full duplex: listening goes on while talking. */
    public static boolean isBothWayCall = false;
    public static boolean isShowParametersInfo = false;
    public static boolean USE_TCP_UDP = false;
    public static String Aim_ip = "";
    public static int Aim_port = 0;
    public static boolean isSupportOpengl20 = false;
    public static int audioSampleRateInHz = 8000;

    /** The media protocol version the SDK speaks, such as "v3.1". */
    public static String getProtocol() {
        return PROTOCOL;
    }

    /** The name of the Wi-Fi network the phone is on, without quotes; "" when there is none. */
    public static String getInfoName(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
            return "";
        }
        return info.getSSID().replace("\"", "");
    }
}
