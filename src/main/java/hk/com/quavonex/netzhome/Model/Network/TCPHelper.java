/*
 * Runs as a thread that serves a single TCP exchange. It listens on the port, accepts one client
 * within the timeout and reads one framed packet byte by byte. It gives that packet to the
 * listener, writes back any reply bytes, then closes both sockets and reports the disconnect. Each
 * run handles one connection only.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.EventListener;

public class TCPHelper extends Thread{

    public interface TCPHelperResponseListener extends EventListener {
        void onClientConnected(String client);
        void onClientDisconnected(String client);
        byte[] onDataReceived(String client, byte[] packet);
        void tcpTimeout();
    }

    private int port;
    /**
     * Defaults to 5 seconds and bounds both the wait for a client and each single-byte read.
     */
    private int timeout = 5 * 1000;

    private ServerSocket serverSocket = null;
    private Socket clientSocket = null;

    private TCPHelperResponseListener tcpResponse;

    public TCPHelper(int port, TCPHelperResponseListener listener) {
        this.port = port;
        tcpResponse = listener;
    }

    public void run() {
        super.run();
        InputStream in = null;
        OutputStream out = null;
        String client = null;
        try {
            serverSocket = new ServerSocket(port);
            serverSocket.setSoTimeout(timeout);
            clientSocket = serverSocket.accept();
            clientSocket.setSoTimeout(timeout);
            client = clientSocket.getRemoteSocketAddress().toString();
            Log.d("tcp", String.format("TCP client (%s) connected.", client));
            tcpResponse.onClientConnected(client);
            in = clientSocket.getInputStream();
            // Holds 264 bytes: the largest two-hex-digit length, 0xFF, plus the 9 framing bytes.
            byte[] buffer = new byte[0xFF + 9];
            int index = 0;
            while(true){
                int read = in.read();
                if (read < 0) {
                    throw new EOFException("Connection closed before packet completed");
                }
                byte k = (byte) (read & 255);
                buffer[index++] = k;
                // Bytes 5-6 hold the hex payload length; the full packet adds 9 bytes of framing
                if (index >= 8) {
                    String lengthString = "" + (char)buffer[5] + (char)buffer[6];
                    int length;
                    try {
                        // For example, "0B" gives 11 + 9 = 20 bytes in the whole packet. The
                        // length is parsed again after every byte once eight have arrived.
                        length = Integer.parseInt(lengthString, 16) + 9;
                    } catch (NumberFormatException e) {
                        throw new IOException("Invalid packet length: " + lengthString);
                    }
                    // The buffer bound stops index from running past the array even if the
                    // declared length is larger.
                    if (index >= length || index >= buffer.length){
                        break;
                    }
                }
            }
            // The listener sees only the bytes read. A null reply means nothing is sent back.
            byte [] packet = tcpResponse.onDataReceived(client, Arrays.copyOf(buffer, index));
            if (packet != null) {
                Log.d("TCP", new String(packet));
                out = clientSocket.getOutputStream();
                out.write(packet);
                out.flush();
            }
        } catch (SocketTimeoutException e) {
            // Covers both a client that never connects and one that goes silent mid-packet.
            Log.i("tcp", "TCP timeout.");
        } catch (IOException e) {
            Log.i("tcp", e.getMessage() + "  " + (e.getCause() != null ? e.getCause().getMessage() : null));
        }  finally {
            try {
                if (serverSocket != null)
                    serverSocket.close();
                if (clientSocket != null)
                    clientSocket.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path, including when no client connected, in which case
                // client is null.
                tcpResponse.onClientDisconnected(client);
            }
        }
    }

    /**
     * Closing the sockets from another thread makes a blocked accept or read throw, which ends run
     * through its catch and finally blocks.
     */
    public void close(){
        try {
            if (serverSocket != null)
                serverSocket.close();
            if (clientSocket != null)
                clientSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before start, because run reads timeout only when it sets up the sockets.
     */
    public void setTimeout(int timeout){
        this.timeout = timeout;
    }
}
