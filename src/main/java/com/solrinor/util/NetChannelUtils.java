package com.solrinor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The phone's current network as a number: 0 none, 1 mobile data, 2 Wi-Fi, 3 Ethernet. From 2
 * on the link is taken to be fast enough to change the picture quality.
 */
public class NetChannelUtils {

    public static String CHANNEL_NAME = "NONE";

    public static int getNetChannel(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int channel = 0;
        CHANNEL_NAME = "NONE";
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    channel = 2;
                    CHANNEL_NAME = "WIFI";
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    channel = 3;
                    CHANNEL_NAME = "ETHERNET";
                    break;
                default:
                    channel = 1;
                    CHANNEL_NAME = "MOBILE";
                    break;
            }
        }
        return channel;
    }
}
