package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import start.AppTest;

/** J1 start, J2 log in, J3 log in again on the next start. */
public class StartLoginTest extends AppTest {
    private String minimumVersion = "1";

    @Override
    protected String seed() throws IOException {
        return super.seed().replace("\"android_min_app_version\": \"1\"", "\"android_min_app_version\": \"" + minimumVersion + "\"");
    }

    @Test
    public void startPassesTheVersionCheckToTheLoginScreen() {
        assertTrue(start() instanceof LoginActivity2);
    }

    @Test
    public void anAppOlderThanTheServersMinimumMustBeUpdated() throws IOException {
        cloud.stop();
        minimumVersion = "2";
        startCloud();
        app.launch();
        app.settle(1000);
        assertTrue(app.current() instanceof SplashActivity);
        app.click("custom_alert_dialog_ok");
        app.settle(200);
        assertEquals("market://details?id=hk.com.quavonex.netzhome", app.outside.get(0).intent.getDataString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheMainScreen() {
        assertTrue(logIn("alice@example.com", "wrong") instanceof LoginActivity2);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        assertTrue(logInAgain("alice@example.com", "alice123") instanceof MenuActivity);
    }

    @Test
    public void theNextStartLogsInWithTheStoredAccount() {
        logIn("bob@example.com", "bob12345");
        app.closeAll();
        app.launch();
        app.settle(2500);
        assertTrue(app.current() instanceof MenuActivity);
    }
}
