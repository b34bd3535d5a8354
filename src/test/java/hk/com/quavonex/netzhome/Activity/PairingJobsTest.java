/*
 * Runs device pairing from the Devices tab's "+" against a cloud and a `DeviceStandin`. `enter`
 * logs in, reports Wi-Fi, opens the pairing form and fills it. `typeId` submits an id and returns
 * whichever screen results, so a test can retry on the same form. `pair` starts the device, taps
 * Pair and waits for success or failure. The `device` field links `pair` to the `@After` stop, and
 * `@Before` refuses to run unless loopback is the only network interface.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import hk.com.quavonex.netzhome.Model.DeviceManager;
import standin.device.DeviceStandin;
import start.AppTest;

/**
 * J46-J51: pairing from the Devices tab's "+" against the cloud and device stand-ins. The pairing screen
 * sends UDP to 239.x.y.z, so this runs in a loopback-only network namespace (pom: execution loopback).
 */
public class PairingJobsTest extends AppTest {
    /**
     * This is set only by `pair`, so it stays null in tests that never reach pairing.
     */
    private DeviceStandin device;
    @Before
    public void onlyLoopback() throws Exception {
        // The interface names are collected so that the assertion's message shows what was found.
        List<String> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces()).stream()
                .map(NetworkInterface::getName).collect(Collectors.toList());
        assertEquals("run through mvn test (scripts/loopback/bin/java)", List.of("lo"), interfaces);
    }

    @After
    public void stopDevice() {
        if (device != null) device.stop();
    }

    /** Bob, on Wi-Fi, taps Devices "+" and "Pair", then types the Wi-Fi password and a device id. */
    private Activity enter(String id) throws Exception {
        logIn("bob@example.com", "bob12345");
        app.wifi("HomeNet");
        app.click("action_bar_addBtn");
        app.settle(300);
        app.click("Pair_button");
        app.settle(300);
        app.type("PAIR_PW", "secret123");
        // The form is already filled apart from the id, so `typeId` only types the id and taps
        // Next.
        return typeId(id);
    }

    private Activity typeId(String id) {
        app.type("PAIR_ID", id);
        app.click("pair_page_nextBtn");
        app.settle(1000);
        // The returned screen tells whether the id was accepted: an instruction screen if so, the
        // same pairing screen if not.
        return app.current();
    }

    /** The device stand-in waits for the call-back port; then "Pair" on the instruction screen. */
    private void pair(String id, boolean customerError, String... clicks) {
        // The device must be listening before "Pair" is tapped so that it catches the app's
        // call-back. `start()` returns the same object, which is kept for `stopDevice`.
        device = new DeviceStandin(id, cloud.url(), "bob@example.com", customerError, SmartConfigActivity2.CALLBACK_PORT, 1).start();
        app.click("pairing_Btn");
        app.settle(300);
        for (String click : clicks) app.click(click);
        // Either a return to the menu (success) or the failure screen ends the wait, within 10 s.
        until(10000, () -> app.current() instanceof MenuActivity || app.current() instanceof PairFailActivity);
    }

    @Test
    public void j46StartPairingChecksThePrefixAndTheCloud() throws Exception {
        // An id with the wrong prefix stays on the form with a toast.
        assertTrue(enter("B123406AB000011") instanceof PairActivity);
        assertEquals("Wrong QR code", ShadowToast.getTextOfLatestToast());
        assertTrue(typeId("A888808AB000007") instanceof PairActivity);
        assertEquals("This device is already paired", ShadowToast.getTextOfLatestToast());
        assertTrue(typeId("A888806AB000011") instanceof PairInstructionActivity);
    }

    @Test
    public void j47TheScannedCodeIsTheDeviceId() throws Exception {
        enter("");
        app.click("barcode_imageView");
        app.settle(300);
        app.scan("A888809AB000013");
        app.settle(1000);
        // The scanned text reaches the next screen unchanged as the `deviceID` extra.
        assertEquals("A888809AB000013", app.current().getIntent().getStringExtra("deviceID"));
    }

    @Test
    public void j48j51TheDeviceCallsBackAndIsPairedToTheUser() throws Exception {
        enter("A888806AB000011");
        pair("A888806AB000011", false);
        assertTrue(app.current() instanceof MenuActivity);
        assertEquals("Pairing succeeded", ShadowToast.getTextOfLatestToast());
        app.settle(1000);
        assertNotNull(DeviceManager.getSharedManager().getDeviceByID("A888806AB000011"));
    }

    @Test
    public void j48BySoundADeviceOfAnotherCustomerIsRefused() throws Exception {
        enter("A901306AB000012");
        // The device answers as another customer's, and the sound method is chosen before the
        // wait.
        pair("A901306AB000012", true, "smart_config_sound");
        assertTrue(app.current() instanceof PairFailActivity);
        assertEquals("This device belongs to another brand and can't be paired with this app.", ShadowToast.getTextOfLatestToast());
    }

    /** Alice's device: can-pair lets Bob reset it and take it over. */
    @Test
    public void j49FactoryResetTakesTheDeviceFromItsFormerOwner() throws Exception {
        enter("A888890AB000001");
        // The factory reset option lets an id already owned by another user go on to pairing.
        app.click("pair_factory_reset_button");
        pair("A888890AB000001", false);
        assertTrue(app.current() instanceof MenuActivity);
        app.settle(1000);
        assertNotNull(DeviceManager.getSharedManager().getDeviceByID("A888890AB000001"));
    }
}
