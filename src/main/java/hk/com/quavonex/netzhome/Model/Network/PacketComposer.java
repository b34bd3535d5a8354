/*
 * Builds outgoing text packets and checks, decrypts and parses incoming ones. An outgoing packet
 * is "A!@&", a Y/N encryption flag, two hex length chars, a two-digit response code, "key:value_"
 * pairs and a two-hex-char XOR checksum. Callers add params, then call getPacket or getPacketData,
 * which fills the template and has calculateCheckSun fix the length and append the checksum.
 * Incoming bytes go through checkAndDecryptPacket, which chooses plain or decrypted text by the
 * flag at byte 4 and verifies the checksum, before breakdownPacket splits them into a map.
 */
package hk.com.quavonex.netzhome.Model.Network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

public class PacketComposer {
    private static final String PacketTemperate = "A!@&<E><L><C><D>";

    private boolean encryption = false;
    private int responseCode;
    private String params;

    public PacketComposer(){
        // The default is no encryption and response code 99.
        this(false,99);
    }

    public PacketComposer(boolean encrypt,int resCode){
        responseCode = resCode;
        encryption = encrypt;
        params = "";
    }

    /**
     * The checksum and count cover every byte from index 7 on, and the count replaces chars 5-6.
     * For "A!@&N0299", bytes "99" XOR to 0x00 and count 2, giving "A!@&N029900". The substring
     * bounds use the byte count, so the packet must be single-byte characters.
     */
    public static String calculateCheckSun(String packet){
        byte checkSun = 0;
        int index = 0;
        byte[] m = packet.getBytes();
        for (int i = 7; i < m.length; i++) {
            checkSun ^= m[i];
            index += 1;
        }
        String checkSunString = String.format("%02X", checkSun);
        String packetLength = String.format("%02X", index);
        String ret = packet.substring(0, 5);
        ret += packetLength;
        ret += packet.substring(7, m.length);
        ret += checkSunString;
        return ret;
    }

    public static byte[] encryptPacket(String packet){

        return packet.getBytes();
    }

    /**
     * Packets under 25 bytes are rejected. One trailing zero byte is dropped, 'N' at byte 4 means
     * plain text and 'Y' means encrypted, and any other flag or a bad checksum throws
     * PacketErrorException.
     */
    public static String checkAndDecryptPacket(byte [] packet) throws PacketErrorException
    {
        String decryptedPacket = null;
        if (packet.length < 25) {
            throw new PacketErrorException(PacketErrorException.ErrorType.PacketLengthError);
        } else {
            if (packet[packet.length-1] == 0) {
                packet = Arrays.copyOf(packet,packet.length - 1);
            }

            if (packet[4] == 0x4E) {
                decryptedPacket = new String(packet);
            }
            else if (packet[4] == 0x59) {
                try {
                    decryptedPacket = decryptPacket(packet);
                } catch (NumberFormatException exception) {
                    throw new PacketErrorException(PacketErrorException.ErrorType.PacketChecksumError);
                }
            }
            else {
                throw new PacketErrorException(PacketErrorException.ErrorType.PacketChecksumError);
            }

            if (validatePacket(decryptedPacket) == false)
            {
                throw new PacketErrorException(PacketErrorException.ErrorType.PacketChecksumError);
            }
        }
        return decryptedPacket;
    }


    public static class PacketErrorException extends Exception {
        /**
         * The enum is private, so only code inside PacketComposer can construct this exception.
         */
        private enum ErrorType {
            PacketLengthError,
            PacketChecksumError
        }
        private String detailMessage;
        public PacketErrorException(ErrorType error){
            switch (error) {
                case PacketLengthError:
                    detailMessage = "Packet Length Error";
                    break;
                case PacketChecksumError:
                    detailMessage = "Checksum Error";
                    break;
                default :
                    detailMessage = "Packet Error";
                    break;
            }
        }

        /**
         * Returns the text chosen by the constructor, because no message is passed to the
         * Exception superclass.
         */
        public String getMessage() {
            return detailMessage;
        }
    }


    private static String decryptPacket(byte[] packet){
        // Chars 16-21 must be six hex digits; a non-hex value throws NumberFormatException, which
        // checkAndDecryptPacket turns into a checksum error.
        String slotString = new String(Arrays.copyOfRange(packet, 16, 22));
        Log.d("TCP", slotString);
        int slot = Integer.parseInt(slotString, 16);
        int key = 0;
        byte k1 = 0;
        byte k2 = 0;

        k1 = (byte)((slot >> 0) & 255);
        k2 = (byte)((slot >> 8) & 255);
        key = ((slot >> 16) & 255);
        key ^= 0x0;
        key ^= k1;
        key ^= k2;
        // The key is the XOR of the three bytes of the slot. For slot 0x123456, 0x12 ^ 0x56 ^ 0x34
        // = 0x70. The & 255 drops sign-extension bits from k1 or k2 when they exceed 0x7F.
        byte dKey = (byte)((key & 255));
        return DecryptData(dKey, packet);
    }

    private static String DecryptData(byte key, byte[] data) {
        ByteArrayOutputStream bufferData = new ByteArrayOutputStream();
        byte currentByte;
        // The first 22 bytes pass through unchanged. Past them, even positions are XORed with the
        // key and odd positions are XORed and then bit-inverted.
        bufferData.write(data, 0, 22);
        for(int i = 22; i < data.length; i++) {
            if (i % 2 == 0)
                currentByte = (byte) ((data[i]) ^ key);
            else
                currentByte = (byte) ~((data[i]) ^ key);
            bufferData.write(currentByte);
        }
        return new String(bufferData.toByteArray());
    }

    public static boolean validatePacket(String packet) {
        // The last two chars are the checksum. Starting from that value and XORing every byte from
        // index 7 up to it gives zero only when it matches calculateCheckSun's result.
        String checkSumReceived = packet.substring(packet.length()-2);
        byte checkSumBytes;

        try {
            checkSumBytes = (byte) Integer.parseInt(checkSumReceived, 16);
        } catch (NumberFormatException exception) {
            return false;
        }
        byte checkSumCalculated = checkSumBytes;

        packet = packet.substring(7, packet.length()-2);
        byte [] m = packet.getBytes();
        for ( byte n : m) {
            checkSumCalculated ^= n;
        }
        return (checkSumCalculated == 0);
    }

    public static HashMap<String, String> breakdownPacket(String packet) {
        // Drops the 7-char header and the checksum. The next 15 chars are the device ID, one char
        // is the flag, and the rest is split on '_' and then ':'. Pieces without exactly one colon
        // are ignored, and a repeated key keeps its last value.
        packet = packet.substring(7, packet.length() - 2);

        String deviceID = packet.substring(0,15);
        String flag = packet.substring(15,16);

        packet = packet.substring(16);

        String params[] = packet.split("_");

        HashMap<String, String> breakdown = new HashMap<>();
        breakdown.put(PacketParamKeySet.DeviceID, deviceID);
        breakdown.put(PacketParamKeySet.Flag,flag);

        for (String param : params) {
            String p[] = param.split(":");
            if (p.length == 2) {
                breakdown.put(p[0],p[1]);
            }
        }
        return breakdown;
    }

    public static final class PacketParamKeySet {
        public static final String DeviceID = "$";
        public static final String Flag = "#";
    }


    public void addParam(String key, String value) {
        // A key or value containing ':' or '_' would split wrongly in breakdownPacket.
        String pair = String.format("%s:%s_", key, value);
        params += pair;
    }

    public String getPacket() {
        String packet = PacketTemperate.replace("<E>", (encryption)?"Y":"N");
        // Codes 0-99 fill two digits; a larger code would widen the field and shift the layout.
        packet = packet.replace("<C>", String.format("%02d",responseCode));
        // Fits two hex digits only while params.length() + 2 is at most 255. calculateCheckSun
        // rewrites this field anyway.
        packet = packet.replace("<L>",String.format("%02X",params.length() + 2));
        packet = packet.replace("<D>", params);

        packet = calculateCheckSun(packet);

        return packet;
    }

    /**
     * Returns null when the composer was built with encryption on, so callers must check.
     */
    public byte [] getPacketData() {
        if (encryption) {
            return null;
        } else {
            return getPacket().getBytes();
        }
    }
}
