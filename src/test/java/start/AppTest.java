package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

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
        StringBuilder form = new StringBuilder("userId=" + SPUtils.getString(app.context, SPUtils.USERID));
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

    /** Starts the app and logs in; the main screen is then on top. */
    protected Activity logIn(String email, String password) {
        start();
        app.type("et_username", email);
        app.type("et_password", password);
        app.click("btn_login");
        app.settle(2000);
        return app.current();
    }
}
