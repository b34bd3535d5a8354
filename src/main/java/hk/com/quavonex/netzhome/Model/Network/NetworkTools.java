/*
 * Reads the device's current Wi-Fi IPv4 address and formats it as four dot-separated two-digit hex
 * octets. It also converts such a hex string back to ordinary dotted decimal.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkTools {
    private static int getIP(Context context){
        WifiManager wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);

        WifiInfo wi = wifiManager.getConnectionInfo();
        return wi.getIpAddress();
    }

    public static String getIPHEXString(Context context){
        int ip = getIP(context);
        // The low byte of the int is printed first, so 0x0101A8C0 becomes "C0.A8.01.01".
        return String.format("%02X.%02X.%02X.%02X", ip & 255, (ip >> 8) & 255, (ip >> 16) & 255, (ip >> 24) & 255);
    }

    public static String hexIPtoIP(String hexIP){
        String[] hex = hexIP.split("\\.");
        return String.format("%d.%d.%d.%d", Integer.parseInt(hex[0],16),
                Integer.parseInt(hex[1],16),Integer.parseInt(hex[2],16),
                Integer.parseInt(hex[3],16));
    }
}
