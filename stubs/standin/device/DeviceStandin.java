/*
 * Stand-in for a smart device (sensor, socket or light), which can't be had here. Loopback only:
 * - it tells the cloud stand-in it exists (POST device/report: its LAN address 7F.00.00.01, its key and,
 *   as device[mac_address], its serial, which the app's pairing finish looks it up by);
 * - it calls the app back as a device does once it has the Wi-Fi details: it connects to
 *   127.0.0.1:<port> (retrying until the app listens), sends its packet "A!@&N" LL serial flag CC (flag
 *   S, or E for a customer mismatch), reads the app's 12-byte answer and, on success, reports itself
 *   again bound to the user the app sent;
 * - it answers the app's direct-control probe on 127.0.0.1:9999 with its serial.
 * It does not receive the UDP or sound details (plain Java can't read multicast destination addresses):
 * --user stands for the user id they carry.
 *
 * java standin.device.DeviceStandin --id <15-char serial> --cloud <url> --user <email>
 *      [--fail customer] [--port <call-back port, 7200>] [--after <seconds it takes to join the Wi-Fi, 0>]
 */
package standin.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class DeviceStandin {
    private final String id, cloud, user;
    private final boolean customerError;
    private final int port, after;
    private ServerSocket probe;
    private volatile boolean stopped;

    public DeviceStandin(String id, String cloud, String user, boolean customerError, int port, int after) {
        this.id = id;
        this.cloud = cloud.endsWith("/") ? cloud : cloud + "/";
        this.user = user;
        this.customerError = customerError;
        this.port = port;
        this.after = after;
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) a.put(args[i], args[i + 1]);
        if (!a.containsKey("--id") || !a.containsKey("--cloud") || !a.containsKey("--user"))
            throw new IllegalArgumentException("--id <serial> --cloud <url> --user <email> [--fail customer] [--port n] [--after s]");
        new DeviceStandin(a.get("--id"), a.get("--cloud"), a.get("--user"), "customer".equals(a.get("--fail")),
                Integer.parseInt(a.getOrDefault("--port", "7200")), Integer.parseInt(a.getOrDefault("--after", "0"))).run();
        Thread.currentThread().join();
    }

    /** Starts the device on a thread of its own. */
    public DeviceStandin start() {
        Thread t = new Thread(() -> {
            try {
                run();
            } catch (Exception e) {
                if (!stopped) e.printStackTrace();
            }
        }, "device " + id);
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() {
        stopped = true;
        try {
            if (probe != null) probe.close();
        } catch (IOException ignored) {
        }
    }

    void run() throws Exception {
        report(false);
        try {
            probe = new ServerSocket(9999, 5, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::answerProbes, "probe " + id);
            t.setDaemon(true);
            t.start();
        } catch (IOException e) {
            System.out.println("device " + id + ": port 9999 is taken, no probe answers");
        }
        String answer = callBack();
        System.out.println("device " + id + ": the app answered " + answer);
        if (!customerError && answer.equals("S@*#99000000")) report(true);
    }

    /** The call-back packet: preamble, N (plain), body length, serial, flag, XOR of the body. */
    static String packet(String id, char flag) {
        String body = id + flag;
        int check = 0;
        for (byte b : body.getBytes(StandardCharsets.US_ASCII)) check ^= b;
        return String.format("A!@&N%02X%s%02X", body.length(), body, check);
    }

    private String callBack() throws Exception {
        while (!stopped) {
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                s.setSoTimeout(10_000);
                Thread.sleep(after * 1000L);
                s.getOutputStream().write(packet(id, customerError ? 'E' : 'S').getBytes(StandardCharsets.US_ASCII));
                return new String(s.getInputStream().readNBytes(12), StandardCharsets.US_ASCII);
            } catch (IOException notYet) {
                Thread.sleep(300);
            }
        }
        return "";
    }

    private void answerProbes() {
        while (!stopped) {
            try (Socket s = probe.accept()) {
                s.setSoTimeout(500);
                InputStream in = s.getInputStream();
                byte[] asked = new byte[16];
                int n = 0;
                try {
                    for (int r; n < id.length() && (r = in.read(asked, n, asked.length - n)) > 0; ) n += r;
                } catch (SocketTimeoutException ignored) {
                }
                OutputStream out = s.getOutputStream();
                out.write(id.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                System.out.println("device " + id + ": probed with " + new String(asked, 0, n, StandardCharsets.US_ASCII));
            } catch (IOException e) {
                if (!stopped) System.out.println("device " + id + ": probe " + e);
            }
        }
    }

    private void report(boolean paired) throws IOException {
        StringBuilder form = new StringBuilder("deviceId=" + enc(id));
        form.append("&").append(enc("deviceFeverData[I]")).append("=7F.00.00.01");
        form.append("&").append(enc("deviceFeverData[key]")).append("=").append(String.format("%016X", (long) id.hashCode()));
        form.append("&").append(enc("device[mac_address]")).append("=").append(enc(id));
        if (paired) form.append("&username=").append(enc(user));
        HttpURLConnection c = (HttpURLConnection) new URL(cloud + "device/report").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("device " + id + ": reported" + (paired ? " to " + user : "") + ": " + reply);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
