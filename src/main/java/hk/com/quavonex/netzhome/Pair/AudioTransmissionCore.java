/*
 * Older encoder that turns packets into audio in two steps and plays them.
 * PackPacketToBinaryString() builds the same header, length, command, data, terminator and XOR
 * layout as AudioMessageEncode, one command per packet, and returns the bits as a '0'/'1' string.
 * BinaryStringToAudioByte() maps those strings onto the loaded clips. setAudioTrackData() loads
 * the result into a looping static AudioTrack, and PlayAudioData() and StopPlayingAudioData()
 * start and release it. The Wi-Fi helpers read the phone's current IP address and SSID and format
 * them for packets.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import hk.com.quavonex.netzhome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;

/**
 * Encodes packets as audio signal data and plays it.
 */

@Deprecated
public class AudioTransmissionCore {

    /**
     * Rate given to the AudioTrack; the clip bytes are treated as 16-bit stereo PCM at this rate.
     */
    static final int sampleRate = 40000;
    static final int[] AudioSources = {
            R.raw.o1010signal0,
            R.raw.o1010signal1,
            R.raw.silent_raw
    };
    /**
     * Units added to DataTime: silent_time for each silence clip and signal_time for each bit
     * clip.
     */
    private static final long signal_time = 10, silent_time = 100;
    // Context
    private Context mContext;
    /**
     * Overwritten from WifiManager by every getter that uses it, so it always reflects the most
     * recent read.
     */
    private int _IP_in_Interger;
    private long DataTime;
    private AudioTrack _audioDataTrack;
    private byte[] byte_signal_0 = null, byte_signal_1 = null, byte_silent;
    AudioManager audioManager;
    public int maxVolume, userVolume;

    /**
     * Codes written right after the length byte of a packet; Terminator closes every packet.
     */
    public static class Commands {
        public static final byte SSID = 0x51,
                Password = 0x52,
                IP = 0x53,
                UserID = 0x54,
                CUSTOMER_ID = 0x56,
                OTA = 0x55,
                Activation = 0x57,
                Power = 0x58,
                Channel = 0x59,
                Sensitivity = 0x5A,
                DebugPort = 0x5B,
                DevelopMode = 0x5C,
                TimeZoneOffset = 0x5D,
                TutkUID = 0x5E;
        public static final byte Terminator = (byte)0xA5;
    }

    public AudioTransmissionCore(Context context) {
        mContext = context;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        userVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Clips 0 and 1 stand for '0' and '1' bits, and clip 2 is the silence placed before each
        // packet.
        InputStream signal_0 = context.getResources().openRawResource(AudioSources[0]);
        InputStream signal_1 = context.getResources().openRawResource(AudioSources[1]);
        InputStream signal_2 = context.getResources().openRawResource(AudioSources[2]);
        try {
            byte_signal_0 = new byte[signal_0.available()];
            byte_signal_0 = IOUtils.toByteArray(signal_0);
            signal_0.close();
            byte_signal_1 = new byte[signal_1.available()];
            byte_signal_1 = IOUtils.toByteArray(signal_1);
            signal_1.close();
            byte_silent = new byte[signal_2.available()];
            byte_silent = IOUtils.toByteArray(signal_2);
            signal_2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Output is 8 × (message bytes + 8) characters: 3 header bytes, length, command, the data, 01,
     * A5 and the checksum. Example: "ab" with SSID 0x51 gives 80 characters, ending in the bits of
     * checksum 0xA0.
     */
    public static String PackPacketToBinaryString(String message, byte command) {
        PacketElements data = new PacketElements(message, command);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            output.write(data.identification);
            output.write(data.playLoadOutputStream.toByteArray());
            output.write(data.getCheckSum_byte());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return BytesToBinaryString(output.toByteArray());
    }

    /**
     * Most significant bit first: for bit i, the byte is shifted left by i % 8 and bit 0x80 is
     * tested, so 0xA5 becomes "10100101".
     */
    public static String BytesToBinaryString(byte[] bytes) {
        if (bytes.length == 0) {
            return "";
        }
        StringBuilder r = new StringBuilder(bytes.length * 8);
        for (int i = 0; i < bytes.length * 8; i++)
            r.append((bytes[i / 8] << i % 8 & 0x80) == 0 ? '0' : '1');
        return r.toString();
    }

    public static String[] IP_To_Hex(String ipAddress) {
        String[] ipArray = ipAddress.split("\\.");

        for (int i = 0; i < ipArray.length; i++)
            ipArray[i] = Integer.toHexString(Integer.parseInt(ipArray[i]));

        Log.i("OTA IP", Arrays.toString(ipArray));

        return ipArray;
    }

    /**
     * Pads one-digit parts to two and joins them with ':', so ["c0", "a8", "1", "5"] gives
     * "c0:a8:01:05"; the padded values are also written back into the caller's array.
     */
    public static String combineHexIP(String[] HexIP) {
        String full_IP_in_hex_format = "";

        for (int i = 0; i < HexIP.length; i++) {
            if (HexIP[i].length() < 2)
                HexIP[i] = "0" + HexIP[i];
            if (i == HexIP.length - 1)
                full_IP_in_hex_format += HexIP[i];
            else
                full_IP_in_hex_format += HexIP[i] + ":";
        }
        return full_IP_in_hex_format;
    }

    /**
     * Only releases the track; the stream volume is left as PlayAudioData() set it, and any
     * exception is logged.
     */
    public void StopPlayingAudioData() {
        try {
            if (_audioDataTrack != null)
                _audioDataTrack.release();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void PlayAudioData() {
        try {
            // The volume is raised before play() so the device hears the signal at full level.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
            _audioDataTrack.play();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int get_IP_in_Interger() {
        getIpAddressFromWifiManager();
        return _IP_in_Interger;
    }

    /**
     * WifiInfo returns the first octet in the lowest byte, so the shifts read octets in address
     * order: 0x0501A8C0 gives "c0:a8:01:05". A result of 0 means no address and returns "".
     */
    public String IP_In_hex() {
        getIpAddressFromWifiManager();
        if (_IP_in_Interger == 0)
            return "";

        String[] ipArray = {
                Integer.toHexString(_IP_in_Interger & 0xFF),
                Integer.toHexString((_IP_in_Interger >> 8) & 0xFF),
                Integer.toHexString((_IP_in_Interger >> 16) & 0xFF),
                Integer.toHexString((_IP_in_Interger >> 24) & 0xFF)};
        return combineHexIP(ipArray);
    }

    public String getHostAddress() {
        getIpAddressFromWifiManager();
        // The low-byte-first int is reversed into address order, e.g. 0x0501A8C0 gives
        // 192.168.1.5. getByAddress accepts only 4 or 16 bytes, so when the minimal
        // two's-complement form is shorter (0 gives one byte) it throws and null is returned.
        byte[] ipArray = BigInteger.valueOf(_IP_in_Interger).toByteArray();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        for (int i = ipArray.length - 1; i >= 0; i--)
            buffer.write(ipArray[i]);
        InetAddress address = null;
        try {
            address = InetAddress.getByAddress(buffer.toByteArray());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return address != null ? address.getHostAddress() : null;
    }

    private void getIpAddressFromWifiManager() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        _IP_in_Interger = wifiInfo.getIpAddress();
    }

    public AudioTrack getAudioTrack() {
        return _audioDataTrack;
    }

    /**
     * Releases any earlier track before building a static track sized to this data, so the whole
     * buffer is written at once and looped forever.
     */
    public void setAudioTrackData(byte[] data) {
        if (_audioDataTrack != null)
            _audioDataTrack.release();
        int bufferPoint = data.length / 4; // Bytes per sample
        _audioDataTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, data.length, AudioTrack.MODE_STATIC);
        _audioDataTrack.write(data, 0, data.length);
        // Loop forever
        _audioDataTrack.setLoopPoints(0, bufferPoint, -1);
    }

    /**
     * Each packet string is preceded by silence, then each character picks a clip by parity: '0'
     * is 48 and '1' is 49. Two 80-bit strings give DataTime 2 × (100 + 80 × 10) = 1800.
     */
    public byte[] BinaryStringToAudioByte(String[] binaryStrings) {
        ByteArrayOutputStream audioStream = new ByteArrayOutputStream();
        long time = 0;
        for (String binaryString : binaryStrings) {
            for (byte b : byte_silent)
                audioStream.write(b);
            time += silent_time;
            for (char c : binaryString.toCharArray()) {
                // '0' is even, '1' is odd
                if (c % 2 == 0) {
                    for (byte b : byte_signal_0)
                        audioStream.write(b);
                } else {
                    for (byte b : byte_signal_1)
                        audioStream.write(b);
                }
                time += signal_time;
            }
        }
        setDataTime(time);
        Log.i("data packet", Arrays.toString(binaryStrings));
        return audioStream.toByteArray();
    }

    public long getDataTime() {
        return DataTime;
    }

    public void setDataTime(long dataTime) {
        DataTime = dataTime;
    }

    public String getWifiSSID() {
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android returns the SSID wrapped in double quotes, so the quotes are removed.
        return wifiManager.getConnectionInfo().getSSID().replace("\"", "");
    }

    /**
     * Builds one packet's payload in the constructor: length, command, message bytes, then a
     * terminator of length 1 and command 0xA5. The checksum is taken over that payload only, not
     * over identification.
     */
    private static class PacketElements {
        private byte checkSum_byte;
        final byte[] identification = {-86, -86, -52};
        final byte terminator_length;
        final byte terminator_command;
        private final byte checkSumKey;
        ByteArrayOutputStream playLoadOutputStream;
        private final int contentLength;

        public PacketElements(String message, byte command) {
            terminator_length = 1;
            terminator_command = Commands.Terminator;
            checkSumKey = 0x55;
            contentLength = message.getBytes().length;
            playLoadOutputStream = new ByteArrayOutputStream();
            playLoadOutputStream.write(data_length());
            playLoadOutputStream.write(command);
            for (byte b : message.getBytes())
                playLoadOutputStream.write(b);
            playLoadOutputStream.write(terminator_length);
            playLoadOutputStream.write(terminator_command);
            setCheckSum_byte(checkSumKey);
        }

        public byte getCheckSum_byte() {
            return checkSum_byte;
        }

        // XOR of the key and every payload byte
        public void setCheckSum_byte(byte checkSum_byte) {
            for (byte b : playLoadOutputStream.toByteArray())
                checkSum_byte ^= b;
            this.checkSum_byte = checkSum_byte;
        }

        /**
         * The +1 counts the command byte; being cast to a byte, a message longer than 254 bytes
         * wraps the value.
         */
        public byte data_length() {
            return (byte) (contentLength + 1);
        }
    }
}
