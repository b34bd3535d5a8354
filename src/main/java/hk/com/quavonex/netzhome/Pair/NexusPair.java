/*
 * Runs a pairing session over one of two carriers and reports the device's reply. start(true)
 * broadcasts the network details through UdpMessageEncode, and start(false) plays them as sound
 * through AudioMessageEncode. Both take the SSID and password given here and Common.UserID. stop()
 * shuts down whichever encoders exist and clears the flag. As a TCPHelper listener,
 * onDataReceived() checks and decrypts the device's packet, tells NexusPairListener whether
 * pairing succeeded, and returns a fixed reply.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.util.Log;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;
import hk.com.quavonex.netzhome.Model.Network.TCPHelper;

import java.util.EventListener;

/**
 * Complete device pairing with nexus
 *
 * @see NexusPair#getIsPairing()
 * @see NexusPair#start(boolean)
 * @see NexusPair#stop()
 */

public class NexusPair implements TCPHelper.TCPHelperResponseListener {


    public interface NexusPairListener extends EventListener {
        /**
         * When Nexus pairing finished when this event occur.
         * result={@link PairResult#PairFinish}
         * <br/><br/>
         * When the host customer id is not the same as the accessory.
         * result={@link PairResult#PairCustomerError}
         * @param result {@link PairResult#PairFinish},{@link PairResult#PairCustomerError},{@link PairResult#PairFail}
         */
        void pairFinish(PairResult result);
    }

    public enum PairResult {
        PairFinish,
        PairCustomerError,
        PairFail
    }

    /**
     * Shared command codes; AudioMessageEncode in this package reads them as NexusPair.Commands.
     */
    @SuppressWarnings("unused")
    protected static class Commands {
        public static final byte SSID = 0x51,
                Password = 0x52,
                IP = 0x53,
                UserID = 0x54,
                CustomerID = 0x56,
                OTA = 0x55,
                Activation = 0x57,
                Power = 0x58,
                Channel = 0x59,
                Sensitivity = 0x5A,
                DebugPort = 0x5B,
                DevelopMode = 0x5c,
                TimeZoneOffset = 0x5d,
                TutkUID = 0x5e;
        public static final byte Terminator = (byte) 0xA5;
    }


    public int timeout = 60;
    private Context context;
    private UdpMessageEncode wireless = null;
    private AudioMessageEncode wired = null;
    private String ssid, password;
    private boolean isPairing;
    private NexusPairListener pairListener;


    public NexusPair(Context context, NexusPairListener delegate, String SSID, String password) {
        this.ssid = SSID;
        this.password = password;
        isPairing = false;
        this.context = context;
        pairListener = delegate;
    }


    /**
     * 開始配對
     *
     * @see NexusPair#stop()
     */
    public void start(boolean wireless) {
        // The parameter shadows the field; this.wireless is the UDP encoder, and each call creates
        // a new encoder for the chosen carrier.
        if (wireless) {
            this.wireless = new UdpMessageEncode(context, ssid, password, Common.UserID);
            this.wireless.start();
        } else {
            this.wired = new AudioMessageEncode(context, ssid, password, Common.UserID);
            this.wired.start();
        }
        Log.d("Pair", "Start pairing with wireless: " + wireless);
        isPairing = true;
    }

    /**
     * Stop the pairing
     */
    public void stop() {
        if (wireless != null)
            wireless.stop();
        // AudioMessageEncode.stop() needs a built track, so it is called only while that encoder
        // reports it is pairing.
        if (wired != null && wired.isPairing())
            wired.stop();
        isPairing = false;
        Log.d("Pair", "Stop pairing");
    }

    public boolean getIsPairing() {
        return isPairing;
    }

    @Override
    public void onClientConnected(String client) {
        Log.d("Pair", client);
    }

    @Override
    public byte[] onDataReceived(String client, byte[] recv) {
        String recvString = null;
        try {
            // A packet that fails the check or decryption is reported as PairFail, and null is
            // returned so no reply is sent.
            recvString = PacketComposer.checkAndDecryptPacket(recv);
        } catch (PacketComposer.PacketErrorException e) {
            e.printStackTrace();
            pairListener.pairFinish(PairResult.PairFail);
            return null;
        }
        // The "#" field of the decrypted packet is read; "E" means a customer ID mismatch, and any
        // other value counts as success.
        if (((String) PacketComposer.breakdownPacket(recvString).get("#")).equals("E")) {
            pairListener.pairFinish(PairResult.PairCustomerError);
        } else {
            pairListener.pairFinish(PairResult.PairFinish);
        }
        // The same fixed acknowledgement is returned for both success and customer error.
        return "S@*#99000000".getBytes();
    }

    @Override
    public void onClientDisconnected(String client) {

    }

    @Override
    public void tcpTimeout() {

    }
}
