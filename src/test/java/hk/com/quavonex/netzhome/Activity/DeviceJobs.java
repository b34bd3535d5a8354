package hk.com.quavonex.netzhome.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import start.AppTest;

/**
 * Alice's devices for the device and sharing jobs (src/test/resources/devices-seed.json), from the
 * start to the Devices tab, and what the screens and the cloud stand-in then show.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class DeviceJobs extends AppTest {

    @Override
    protected String seed() throws IOException {
        return new String(DeviceJobs.class.getResourceAsStream("/devices-seed.json").readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Logs in and closes the notice that this phone lacks Google Play services: the Devices tab, All page. */
    protected void openDevices(String email, String password) {
        logIn(email, password);
        tap("\"OK\"");
    }

    /** Opens a device from the All page and waits until its pages are built. */
    protected void openDevice(String title) {
        tap("\"" + title + "\"");
        waitFor("cursor_text0");
    }

    /** Lets the app run until a view with this id shows (at most 10 s). */
    protected void waitFor(String id) {
        until(10000, () -> shown(id) > 0);
    }

    /** A device as the cloud stand-in keeps it for the logged-in user. */
    protected JSONObject device(String serial) throws Exception {
        return new JSONObject(ask("smart/device/getDeviceDetails", "deviceId", serial));
    }

    /** The titles of the logged-in user's devices, in the list's order. */
    protected List<String> titles() throws Exception {
        JSONArray list = new JSONArray(ask("smart/device/deviceList"));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) titles.add(list.getJSONObject(i).getString("title"));
        return titles;
    }
}
