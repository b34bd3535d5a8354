/*
 * Stand-in for the SDK's NAT and TCP probe. The stand-in camera and its servers are on this
 * machine, so no probe goes out: there is no NAT in between (type 0) and TCP gets through (1).
 * getLocalIP gives the phone's own LAN address.
 */
package com.solrinor.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CheckNatType {

    public static String firstIP;
    public static int firstTcpPort;
    public static int firstUdpPort;
    public static String secondIP;
    public static int secondUdpPort;

    public static int checgNatType(Context context) {
        return 0;
    }

    public static int CheckTcp() {
        return 1;
    }

    public static void closeRec() {
    }

    /** The first site-local IPv4 address of the phone, else the loopback address. */
    public static String getLocalIP(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "127.0.0.1";
    }
}
