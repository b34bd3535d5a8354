/*
 * Turns Wi-Fi credentials and account values into a looping audio signal for a device to hear. The
 * constructor loads three raw PCM clips and records the music-stream volumes. start() builds three
 * byte packets with makePacket(), and makeAudio() turns them into one static AudioTrack by writing
 * a clip for every bit. send() then plays that track at maximum volume until stop() releases it
 * and restores the volume saved at construction. The isPairing flag links these steps: start()
 * sets it before send(), which plays only when it is true.
 */
package hk.com.quavonex.netzhome.Pair;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import hk.com.quavonex.netzhome.Model.Common;
import hk.com.quavonex.netzhome.Model.Network.NetworkTools;
import hk.com.quavonex.netzhome.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public class AudioMessageEncode {


    /**
     * Prefix written at the start of every packet; makePacket() leaves these three bytes out of
     * the checksum.
     */
    private final byte[] Header = {-86, -86, -52};
    /**
     * The clips are played back at this rate as 16-bit stereo PCM, so their bytes must have been
     * made at this rate to sound as intended.
     */
    private final static int SampleRate = 40000;
    /**
     * Order matters: makeAudio() uses index 0 for each 0 bit, index 1 for each 1 bit and index 2
     * as the gap after each packet.
     */
    private final static int[] AudioSources = {
            R.raw.o1010signal0,
            R.raw.o1010signal1,
            R.raw.silent_raw
    };
    private String customerID = "";
    private byte[][] audioFiles = new byte[AudioSources.length][];

    private AudioTrack audioDataTrack;

    private Context context;
    private AudioManager audioManager;
    /**
     * userVolume is the music-stream volume read at construction and written back by stop();
     * send() raises the stream to maxVolume.
     */
    private int maxVolume, userVolume;
    private String ssid, password, userID;
    private boolean isPairing;


    public AudioMessageEncode(Context context, String ssid, String password, String userID) {
        this.customerID = Common.CustomerID;
        this.ssid = ssid;
        this.password = password;
        this.userID = userID;
        isPairing = false;
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        userVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        // Reads each raw resource in full into audioFiles, keeping the same index order as
        // AudioSources.
        for (int i = 0; i < AudioSources.length; i++) {
            try {
                InputStream audio = context.getResources().openRawResource(AudioSources[i]);
                audioFiles[i] = new byte[audio.available()];
                audioFiles[i] = IOUtils.toByteArray(audio);
                audio.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 開始配對
     *
     * @return result
     */
    public boolean start() {
        // Restarting releases the previous track first, so only one track plays at a time.
        if (isPairing)
            stop();
        ArrayList<ArrayList<Byte>> messageSet = new ArrayList<>();
        ArrayList<Byte> packet;
        packet = makePacket(Instruction.newInstance(NexusPair.Commands.SSID, ssid));
        messageSet.add(packet);
        packet = makePacket(Instruction.newInstance(NexusPair.Commands.Password, password));
        messageSet.add(packet);
        // SSID and password get a packet each, while IP, user ID, customer ID and time-zone offset
        // share the third packet as four instructions.
        packet = makePacket(
                Instruction.newInstance(NexusPair.Commands.IP, NetworkTools.getIPHEXString(context)),
                Instruction.newInstance(NexusPair.Commands.UserID, userID),
                Instruction.newInstance(NexusPair.Commands.CustomerID, customerID),
                Instruction.newInstance(NexusPair.Commands.TimeZoneOffset, Common.getTimeZoneOffset()));
        messageSet.add(packet);
        try {
            makeAudio(messageSet);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // The flag is set before send() because send() plays only when it is true; if makeAudio()
        // fails, start() returns false and the flag keeps its old value.
        isPairing = true;
        send();
        return true;
    }

    /**
     * 結束配對
     */
    public void stop() {
        // Needs the track that a successful start() built; NexusPair calls this only when
        // isPairing() is true.
        audioDataTrack.stop();
        audioDataTrack.release();
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, userVolume, AudioManager.FLAG_SHOW_UI);
        isPairing = false;
    }

    /**
     * 設定空間ID
     *
     * @param customerID customerID
     */
    public void setCustomerID(String customerID) {
        // Read only when start() builds the packets, so a change takes effect on the next start().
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
        if (isPairing) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_SHOW_UI);
            audioDataTrack.play();
        }
    }

    /**
     * Layout: header, then length (data bytes + 1), command and data for each instruction, then
     * 0x01, 0xA5 and a checksum. The checksum is 0x55 XORed with every byte after the header.
     * Example: SSID 0x51 with "ab" gives length 3, and xor runs 0x56, 0x07, 0x66, 0x04, 0x05,
     * 0xA0, so the bytes after the header are 03 51 61 62 01 A5 A0.
     */
    private ArrayList<Byte> makePacket(Instruction... instructions) {
        ArrayList<Byte> packet = new ArrayList<>();
        int xor = 0x55;
        for (byte h : Header)
            packet.add(h);
        for (Instruction pair : instructions) {
            byte command = pair.command;
            byte[] data = pair.data.getBytes();
            int dataLength = data.length + 1;
            // Lengths above 255 wrap, because only the low 8 bits are kept.
            packet.add((byte) (dataLength & 0xff));
            xor ^= dataLength;
            xor &= 0xff;
            packet.add(command);
            xor ^= command;
            for (byte message : data) {
                packet.add(message);
                xor ^= message;
            }
        }
        // The closing 0x01, 0xA5 has the shape of an instruction of length 1 with the Terminator
        // command and no data.
        packet.add((byte) 0x01);
        packet.add((byte) 0xA5);
        xor ^= 0x01;
        // Data bytes are sign-extended when XORed, so the sum is cut back to 8 bits before the
        // last XOR.
        xor = (byte) xor & 0xff;
        xor = xor ^ 0xA5;
        packet.add((byte) xor);
        return packet;
    }

    /**
     * Each packet byte becomes eight clips, most significant bit first, and a silence clip follows
     * each packet; a 10-byte packet therefore adds 80 bit clips and one silence.
     */
    private void makeAudio(ArrayList<ArrayList<Byte>> messageSet) throws IOException {
        ByteArrayOutputStream audioStream = new ByteArrayOutputStream();

        for (ArrayList<Byte> packet : messageSet) {
            for (byte bit8 : packet) {
                for (int idx = 7; idx >= 0; idx--) {
                    int bit = (bit8 >> idx) & 0x1;
                    if (bit == 1)
                        audioStream.write(audioFiles[1]);
                    else
                        audioStream.write(audioFiles[0]);
                }
            }
            audioStream.write(audioFiles[2]);
        }

        byte[] audioBuffer = audioStream.toByteArray();
        // One stereo 16-bit frame is 4 bytes, so this is the frame count; looping from frame 0 to
        // it with count -1 repeats the whole buffer until stop().
        int bufferPoint = audioBuffer.length / 4; // Bytes per sample
        audioDataTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, audioBuffer.length, AudioTrack.MODE_STATIC);
        audioDataTrack.write(audioBuffer, 0, audioBuffer.length);
        // Loop forever
        audioDataTrack.setLoopPoints(0, bufferPoint, -1);
    }

    public boolean isPairing() {
        return isPairing;
    }

    /**
     * One command byte with its string value; makePacket() encodes the value with
     * String.getBytes().
     */
    private static class Instruction {
        public byte command;
        public String data;

        private Instruction(byte command, String data) {
            this.command = command;
            this.data = data;
        }

        public static Instruction newInstance(byte command, String data) {
            return new Instruction(command, data);
        }
    }
}
