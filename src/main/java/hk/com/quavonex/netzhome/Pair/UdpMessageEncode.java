/*
 * Sends pairing values to a device as a cycle of UDP packets, where the data lives in the
 * destination addresses rather than the payload. start() runs makePacket() for each command and
 * adds dotted 239.x.x.x address strings to messageArray. The sendData runnable then sends an empty
 * packet to port 7200 at each address in turn, about 5 ms apart, and wraps around at the end. It
 * reposts itself through the Handler until stop() clears isPairing. The Handler is bound to the
 * Looper of the thread that creates this object, so sending runs on that thread.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.os.Handler;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.NetworkTools;
import hk.com.quavonex.netzhome.Model.Network.UDPHelper;

import java.util.ArrayList;

class UdpMessageEncode {

    /**
     * Lookup tables that makePacket() indexes by the low four bits of a data byte's position.
     */
    private static byte[] idxTable = {
            0x05, 0x07, 0x09, 0x0A, 0x0E, 0x00, 0x0B, 0x01,
            0x0C, 0x02, 0x03, 0x06, 0x08, 0x0F, 0x04, 0x0D,
    };
    private static byte[] rTable = {
            0x69, 0x32, 0x57, 0x4D, 0x3A, 0x6E, 0x22, 0x36,
            0x72, 0x41, 0x61, 0x28, 0x56, 0x76, 0x11, 0x54
    };

    private int count;
    private ArrayList<String> messageArray;
    private String customerID = "";
    private String ssid, password, userID;
    private Handler udpSender = new Handler();
    private boolean isPairing;
    private Context context;

    public UdpMessageEncode(Context context, String ssid, String password, String userID) {
        this.customerID = Common.CustomerID;
        this.ssid = ssid;
        this.password = password;
        this.userID = userID;
        isPairing = false;
        this.context = context;
    }

    /**
     * 開始配對
     *
     * @return result
     */
    public boolean start() {
        // Rebuilds the address list and resets the cursor each time, so values changed by the
        // setters are used.
        if (isPairing)
            stop();
        messageArray = new ArrayList<>();
        count = 0;
        // Raw codes match NexusPair.Commands: SSID, password, IP, customer ID, user ID and
        // time-zone offset, in that order.
        makePacket((byte) 0x51, ssid);
        makePacket((byte) 0x52, password);
        makePacket((byte) 0x53, NetworkTools.getIPHEXString(context));
        makePacket((byte) 0x56, customerID);
        makePacket((byte) 0x54, userID);
        makePacket((byte) 0x5D, Common.getTimeZoneOffset());
        isPairing = true;
        send();
        return true;
    }

    /**
     * 結束配對
     */
    public void stop() {
        // Only clears the flag; a run already posted still sends one more packet, then send()
        // stops rescheduling.
        isPairing = false;
    }

    /**
     * 設定空間ID
     *
     * @param customerID customerID
     */
    public void setCustomerID(String customerID) {
        this.customerID = customerID;
    }

    /**
     * 設定使用者ID
     *
     * @param userID userID
     */
    public void setUserID(String userID) {
        this.userID = userID;
    }

    private void send() {
        if (isPairing)
            udpSender.postDelayed(sendData, 5);
    }

    /**
     * count is the cursor into messageArray and goes back to 0 after the last address, so the list
     * repeats until stop().
     */
    private Runnable sendData = new Runnable() {
        @Override
        public void run() {
            UDPHelper.sendUDPPacket(messageArray.get(count), 7200, "".getBytes());
            count++;
            if (count >= messageArray.size())
                count = 0;
            send();
        }
    };

    // Encodes the command and its data as a series of multicast addresses
    private void makePacket(byte code, String string) {
        byte[] data = string.getBytes();
        int idx;
        byte u, l, d, check, str_idx;
        int len = data.length;

        // Values longer than 255 bytes are skipped and add no addresses.
        if (len > 0xFF)
            return;

        u = (byte) (code ^ 0x47);
        l = (byte) (len ^ 0x3A);
        check = (byte) ((u ^ l ^ len) & 0x7F);

        messageArray.add(String.format("239.%d.%d.%d", l, u, check));

        int notL = ~l;
        int notU = ~u;

        messageArray.add(String.format("239.%d.%d.%d", notL & 0x7F, notU & 0xFF, notU ^ notL ^ len & 0xFF));

        // One address per data byte: the position and check are mixed into the second octet, the
        // byte into the third, and the last octet XORs both with the command code.
        for (str_idx = 0; str_idx < len; str_idx++) {
            idx = str_idx & 0xF;
            u = (byte) (((byte) ((str_idx & 0xF0) | idxTable[idx]) ^ check) & 0xFF);
            l = (byte) ((rTable[idx] ^ (data[str_idx] ^ check)) & 0xFF);
            d = (byte) ((u ^ l ^ code) & 0xFF);
            messageArray.add(String.format("239.%d.%d.%d", u & 0xFF, l & 0xFF, d & 0xFF));
        }
    }

    public boolean isPairing() {
        return isPairing;
    }


}
