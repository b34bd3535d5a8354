/*
 * Tests the start path: the splash screen's version check against the cloud's minimum, refused and
 * accepted logins, behaviour across restarts, and the permission question on the login screen. The
 * minimumVersion field is spliced into the seed, so a test that needs another minimum stops the
 * cloud, changes the field and starts the cloud again so the new seed is read. Most tests go
 * through the inherited app driver, while the permission test builds the login activity directly
 * with Robolectric so it can feed permission results and recreate the screen.
 */
package hk.com.quavonex.netzhome.Activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import hk.com.quavonex.netzhome.utils.PermissionCheckDialog;
import hk.com.quavonex.netzhome.utils.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import start.AppTest;

/** J1 start, J2 log in, J3 log in again on the next start. */
public class StartLoginTest extends AppTest {
    /**
     * Read by seed whenever the cloud starts, so changing it only takes effect after a restart.
     */
    private String minimumVersion = "1";

    @Override
    protected String seed() throws IOException {
        // The replace needs the exact text, with one space after the colon; any other formatting
        // in the base seed leaves the minimum unchanged.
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
        // The update button opens the store page of the app's own package; app.outside holds the
        // intents that left the app.
        assertEquals("market://details?id=hk.com.quavonex.netzhome", app.outside.get(0).intent.getDataString());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneOpensTheMainScreen() {
        assertTrue(logIn("alice@example.com", "wrong") instanceof LoginActivity2);
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // The second attempt uses logInAgain because the login screen is already open.
        assertTrue(logInAgain("alice@example.com", "alice123") instanceof MenuActivity);
        assertEquals("", SPUtils.getString(app.context, SPUtils.PASSWORD));   // the phone keeps no password
    }

    @Test
    public void aStartClosedWhileTheServerIsDownStopsAsking() throws IOException {
        cloud.stop();
        app.launch();
        app.settle(500);
        // The screen is closed while the cloud is still down; the cloud then comes back demanding
        // a newer version, and 3 s later no update dialog may appear.
        app.closeAll();
        minimumVersion = "2";
        startCloud();
        app.settle(3000);
        assertNull(ShadowDialog.getLatestDialog());   // no update dialog on the closed screen
    }

    /**
     * Collects the dialogs of attached PermissionCheckDialog fragments, skipping any fragment
     * whose dialog is null.
     */
    private static List<Dialog> permissionQuestions(LoginActivity2 login) {
        List<Dialog> questions = new ArrayList<>();
        for (Fragment f : login.getSupportFragmentManager().getFragments())
            if (f instanceof PermissionCheckDialog && ((PermissionCheckDialog) f).getDialog() != null)
                questions.add(((PermissionCheckDialog) f).getDialog());
        return questions;
    }

    @Test
    public void thePermissionQuestionStaysUntilItIsAnswered() {
        // Built on a Robolectric controller rather than through app, so the test can call
        // onRequestPermissionsResult and recreate the screen itself.
        ActivityController<LoginActivity2> login = Robolectric.buildActivity(LoginActivity2.class).setup();
        shadowOf(getMainLooper()).idle();
        AlertDialog question = (AlertDialog) permissionQuestions(login.get()).get(0);
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(login.get()).getLastRequestedPermission();
        login.get().onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);   // the request was interrupted
        shadowOf(getMainLooper()).idle();
        // An empty permission result must not count as an answer, so the question stays shown.
        assertTrue(question.isShowing());
        login.recreate();   // the phone turns
        shadowOf(getMainLooper()).idle();
        List<Dialog> questions = permissionQuestions(login.get());
        // After recreation there must be exactly one question: the restored one, not a second
        // alongside it.
        assertEquals(1, questions.size());
        assertTrue(questions.get(0).isShowing());
    }

    @Test
    public void theNextStartLogsInWithTheStoredAccount() {
        logIn("bob@example.com", "bob12345");
        app.closeAll();
        app.launch();
        // 2.5 s covers the splash screen and the automatic login with the stored account.
        app.settle(2500);
        assertTrue(app.current() instanceof MenuActivity);
    }
}
