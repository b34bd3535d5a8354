package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hk.com.quavonex.netzhome.utils.SPUtils;
import standin.cloud.CloudServer;

/**
 * A job run as a user would: the cloud stand-in freshly seeded (stubs/standin/cloud/seed-example.json
 * unless seed() says otherwise), the app started from its launcher, a finger (AppDriver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public abstract class AppTest {
    /** One port for the JVM: the app keeps its server address in statics, and each Robolectric sandbox has its own. */
    private static int port = Integer.getInteger("netzhome.test.port", 0);

    protected CloudServer cloud;
    protected AppDriver app;

    protected String seed() throws IOException {
        return Files.readString(Path.of("stubs/standin/cloud/seed-example.json"));
    }

    @Before
    public void startCloud() throws IOException {
        if (port == 0)
            try (ServerSocket free = new ServerSocket(0)) {
                port = free.getLocalPort();
                System.setProperty("netzhome.test.port", String.valueOf(port));
            }
        cloud = new CloudServer(port).seed(seed()).start();
        System.setProperty("netzhome.server", cloud.url());
        app = new AppDriver();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The app's start, as the user allowed its permissions before, up to the login screen. */
    protected Activity start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.launch();
        app.settle(1000);
        app.click("\"OK\"");   // this phone has no Google Play services: the app says so
        app.settle(500);
        return app.current();
    }

    /** The cloud stand-in's resData (JSON text) for one of the app's paths, asked as the logged-in user. */
    protected String ask(String path, String... keysAndValues) throws IOException {
        return askAs(SPUtils.getString(app.context, SPUtils.USERID), path, keysAndValues);
    }

    /** The same, asked as this userId (as another phone would ask). */
    protected String askAs(String userId, String path, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder("userId=" + userId);
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append('&').append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], StandardCharsets.UTF_8));
        HttpURLConnection http = (HttpURLConnection) new URL(cloud.url() + path).openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = http.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("resData").toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A scene or rule ("scene", "rule") by its name as the cloud stand-in's view of it shows it; null if there is none. */
    protected JSONObject view(String kind, String name) throws Exception {
        JSONArray list = new JSONArray(ask(kind + "/list"));
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("name").equals(name))
                return new JSONObject(ask(kind + "/view", "id", list.getJSONObject(i).getString("id")));
        return null;
    }

    /** Starts the app and logs in; the main screen is then on top. */
    protected Activity logIn(String email, String password) {
        start();
        return logInAgain(email, password);
    }

    /** Logs in from the login screen on top. */
    protected Activity logInAgain(String email, String password) {
        app.type("et_username", email);
        app.type("et_password", password);
        app.click("btn_login");
        app.settle(2000);
        return app.current();
    }

    /** Lets the app run until the condition holds, at most this long; whether it holds. */
    protected boolean until(long millis, BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); app.settle(100))
            if (System.currentTimeMillis() > end) return false;
        return true;
    }

    /** Taps `what` once it is on screen (the app may still wait for a reply), then lets the app run. */
    protected void tap(String what) {
        until(5000, () -> shows(what));
        app.click(what);
        app.settle(700);
    }

    /** Whether something matching `what` (as AppDriver.find takes it) is on screen. */
    protected boolean shows(String what) {
        try {
            return app.find(what) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** How many views with this id the screen shows (those below a list's fold too, not those on a pager's neighbouring page). */
    protected int shown(String id) {
        return views(id).size();
    }

    /** The texts in views with these ids that the screen shows (as shown counts them), in screen order, once a redraw no longer changes them. */
    protected List<String> texts(String... ids) {
        List<String> before = null, texts = new ArrayList<>();
        for (int i = 0; i < 10 && !texts.equals(before); i++) {
            app.settle(200);
            before = texts;
            texts = new ArrayList<>();
            for (View v : views(ids)) if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    private List<View> views(String... ids) {
        List<View> views = new ArrayList<>();
        for (String id : ids)
            for (View window : app.windows()) collect(window, idOf(id), window.getWidth(), views);
        return views;
    }

    private int idOf(String id) {
        return app.context.getResources().getIdentifier(id, "id", app.context.getPackageName());
    }

    private static void collect(View v, int id, int width, List<View> views) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (!v.isShown() || at[0] >= width || at[0] + v.getWidth() <= 0) return;
        if (v.getId() == id) views.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, width, views);
    }
}
