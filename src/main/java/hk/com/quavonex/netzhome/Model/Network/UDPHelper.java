/*
 * Serves two separate uses of one class. The static sendUDPPacket makes a private instance and
 * runs it as an AsyncTask that sends one datagram off the main thread. The public constructor
 * instead sets up a listener, and startListening starts a thread that binds the port and passes
 * each received datagram to it until an error or timeout.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UDPHelper extends AsyncTask<String, String, String> {

    public interface UDPHelperListener {
        void onDataReceive(byte [] data);
        void onError(Exception e);
    }

    private String TAG = UDPHelper.class.getSimpleName();

    private int port;
    private String ip;
    private byte[] sendData;
    private UDPHelperListener listener;

    private ReceiveThread receiveThread;

    private int timeout;
    private Exception laseError = null;

    public UDPHelper(int listenPort, int timeout, UDPHelperListener listener) {
        port = listenPort;
        this.listener = listener;
        this.timeout = timeout;
    }

    /**
     * Used only by sendUDPPacket, so listener stays null and timeout stays 0 in this mode.
     */
    private UDPHelper(String ip, int port, byte[] data) {
        this.ip = ip;
        this.port = port;
        this.sendData = data;
    }

    public static void sendUDPPacket(String ip, int port, byte[] data) {
        UDPHelper udpHelper = new UDPHelper(ip, port, data);
        // execute runs doInBackground on a worker thread, because Android forbids network I/O on
        // the main thread.
        udpHelper.execute();
    }

    private void send() throws IOException {
        DatagramSocket clientSocket = null;
        // An unbound DatagramSocket takes a free local port just for this send.
        clientSocket = new DatagramSocket();
        try {
            // Accepts a host name or a literal address. An unknown host throws
            // UnknownHostException, an IOException that doInBackground only prints.
            InetAddress IPAddress = InetAddress.getByName(ip);
            DatagramPacket sendPacket =
                    new DatagramPacket(sendData, sendData.length, IPAddress, port);
            clientSocket.send(sendPacket);
        } finally {
            clientSocket.close();
        }
    }

    public Exception getLaseError() {
        return laseError;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            send();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result is always null; send failures are only printed.
        return null;
    }

    public void startListening(){
        receiveThread = new ReceiveThread();
        receiveThread.start();
    }


    private class ReceiveThread extends Thread {

        private DatagramSocket udp;
        DatagramPacket packet;


        @Override
        public void run() {
            super.run();


            try {
                udp = new DatagramSocket(port);
                // A timeout of 0 means wait forever. Otherwise a quiet spell longer than the
                // timeout throws SocketTimeoutException and ends listening through the catch
                // below.
                udp.setSoTimeout(timeout);
            } catch (SocketException e) {
                e.printStackTrace();
                // Reached when the port cannot be bound, for example when it is already in use.
                listener.onError(e);
                return;
            }

            Log.i(TAG,"Start UDP receiving on #" + port);
            while (true) {
                // Datagrams longer than 300 bytes are cut to 300, and copyOf trims the data to the
                // bytes actually received.
                byte[] recvData = new byte[300];
                packet = new DatagramPacket(recvData, recvData.length);
                try {
                    udp.receive(packet);
                    byte [] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    // Called on this receive thread, not the main thread.
                    listener.onDataReceive(data);
                } catch (IOException e) {
                    listener.onError(e);
                    // Any receive error, a timeout included, closes the socket and stops the
                    // thread for good.
                    udp.close();
                    return;
                }

            }
        }
    }
}
