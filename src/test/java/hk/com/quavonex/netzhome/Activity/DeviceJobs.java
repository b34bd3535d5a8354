package hk.com.quavonex.netzhome.Activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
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

    protected void tap(String what) {
        app.click(what);
        app.settle(700);
    }

    /** Opens a device from the All page and waits until its pages are built. */
    protected void openDevice(String title) {
        tap("\"" + title + "\"");
        waitFor("cursor_text0");
    }

    /** Lets the app run until a view with this id shows (at most 10 s). */
    protected void waitFor(String id) {
        until(() -> shown(id) > 0);
    }

    /** Lets the app run until the condition holds (at most 10 s; the screens poll every 7 s). */
    protected void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) app.settle(250);
    }

    /** The texts on screen with this id, top to bottom. */
    protected List<String> texts(String id) {
        List<View> views = new ArrayList<>();
        for (View window : app.windows()) collect(window, idOf(id), views);
        List<String> texts = new ArrayList<>();
        for (View v : views) texts.add(((TextView) v).getText().toString());
        return texts;
    }

    /** How many views with this id the screen shows. */
    protected int shown(String id) {
        List<View> views = new ArrayList<>();
        for (View window : app.windows()) collect(window, idOf(id), views);
        return views.size();
    }

    private int idOf(String id) {
        return app.context.getResources().getIdentifier(id, "id", app.context.getPackageName());
    }

    private static void collect(View v, int id, List<View> views) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v.getId() == id) views.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, views);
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

    /** The cloud stand-in's resData for a request another phone makes (form fields as sent, userId included). */
    protected String post(String path, String form) throws IOException {
        HttpURLConnection http = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("resData").toString();
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }
}
