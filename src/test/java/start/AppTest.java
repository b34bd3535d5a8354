package start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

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
