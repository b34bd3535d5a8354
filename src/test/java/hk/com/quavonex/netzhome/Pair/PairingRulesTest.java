/*
 * Checks the pairing helpers without a device: the customer-id prefix rule, PacketComposer's
 * packet format and checksum check, and the results and replies NexusPair produces for received
 * packets. It also checks that UdpMessageEncode's addresses carry a network name's UTF-8 bytes.
 * The encoder's private fields are read by reflection through field().
 */
package hk.com.quavonex.netzhome.Pair;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import hk.com.quavonex.netzhome.Activity.PairActivity;
import hk.com.quavonex.netzhome.Model.Network.PacketComposer;

/** The rules pairing rests on. Runs in a loopback-only network namespace (the UDP encoder). */
@RunWith(RobolectricTestRunner.class)
public class PairingRulesTest {

    @Test
    public void customerPrefix() {
        // Two prefixes pass, and two close neighbours fail: one differs only in its last digit,
        // the other only in its first letter.
        assertTrue(PairActivity.check_is_valid_custom_id("A8888"));
        assertTrue(PairActivity.check_is_valid_custom_id("A5013"));
        assertFalse(PairActivity.check_is_valid_custom_id("A8889"));
        assertFalse(PairActivity.check_is_valid_custom_id("B2013"));
    }

    @Test
    public void packetAndChecksum() throws Exception {
        PacketComposer composer = new PacketComposer();
        composer.addParam("P", "01");
        composer.addParam("B", "64");
        // addParam joins each key and value with ':' and separates the pairs with '_', as
        // "P:01_B:64" in the packet shows.
        assertEquals("A!@&N0C99P:01_B:64_11", new String(composer.getPacketData()));
        assertTrue(PacketComposer.validatePacket("A!@&N10A888824ABCDEF12S10"));
        // Changing only the last character makes validatePacket reject the packet.
        assertFalse(PacketComposer.validatePacket("A!@&N10A888824ABCDEF12S11"));
    }

    @Test
    public void resultOfTheCallBack() {
        List<NexusPair.PairResult> results = new ArrayList<>();
        // results::add records each callback in order, so the list checked below is the sequence
        // of PairResult values.
        NexusPair pair = new NexusPair(RuntimeEnvironment.getApplication(), results::add, "HomeNet", "pw");
        // Only this first reply is kept; its content is checked further down.
        byte[] answer = pair.onDataReceived("device", "A!@&N10A888824ABCDEF12S10".getBytes());
        pair.onDataReceived("device", "A!@&N10A888824ABCDEF12E06".getBytes());
        // Holds bytes outside the ASCII range, so it is written as a byte array rather than a
        // string.
        byte[] hidden = {'A', '!', '@', '&', 'Y', '1', '0', 'A', '8', '8', '8', '8', '2', '4', 'A', 'B', 'C', 'D', 'E', 'F', '1', '2', 0x75, (byte) 0xFF, 0x06};
        pair.onDataReceived("device", hidden);
        assertEquals(null, pair.onDataReceived("device", "A!@&N10A888824ABCDEF12S11".getBytes()));   // a wrong checksum
        assertEquals("S@*#99000000", new String(answer));
        // There is one result per received packet, in order: the first finishes, the next two
        // report customer errors, and the one with the wrong checksum gives PairFail.
        assertEquals(List.of(NexusPair.PairResult.PairFinish, NexusPair.PairResult.PairCustomerError,
                NexusPair.PairResult.PairCustomerError, NexusPair.PairResult.PairFail), results);
    }

    @Test
    public void udpEncoderSendsTheBytesOfANonAsciiName() throws Exception {
        // "Café網" has 5 characters but 8 UTF-8 bytes (1 each for C, a and f, 2 for é, 3 for 網), so
        // counting characters instead of bytes would fail.
        UdpMessageEncode encoder = new UdpMessageEncode(RuntimeEnvironment.getApplication(), "Café網", "pw", "U1");
        encoder.start();
        encoder.stop();
        // The addresses are read from the private messageArray after stop().
        List<String> addresses = field(encoder, "messageArray");
        byte[] rTable = field(null, "rTable");
        int[] header = octets(addresses.get(0));
        // The header's second octet XOR 0x3A gives the name's byte length, which must be 8 for the
        // arrays to match.
        byte[] ssid = new byte[header[1] ^ 0x3A];
        for (int i = 0; i < ssid.length; i++)
            ssid[i] = (byte) (octets(addresses.get(2 + i))[2] ^ rTable[i & 0xF] ^ header[3]);
        assertArrayEquals("Café網".getBytes(StandardCharsets.UTF_8), ssid);
    }

    /**
     * Splits a dotted address into four ints and asserts each lies in 0 to 255, so every address
     * is a valid IPv4 quad.
     */
    private static int[] octets(String address) {
        String[] parts = address.split("\\.");
        int[] octets = new int[4];
        for (int i = 0; i < 4; i++) {
            octets[i] = Integer.parseInt(parts[i]);
            assertTrue(address, octets[i] >= 0 && octets[i] <= 255);
        }
        return octets;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object encoder, String name) throws Exception {
        Field f = UdpMessageEncode.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(encoder);
    }
}
