/*
 * Robolectric tests of the account screens, driven through AppTest's app and cloud objects. Each
 * test taps views by resource name, lets the app run for a given number of milliseconds with
 * settle, and then checks the latest toast, the current activity, the URL a web view loaded or a
 * stored preference. Two tests close the app and launch it again, to check what a session looks
 * like at the next start.
 */
package hk.com.quavonex.netzhome.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import hk.com.quavonex.netzhome.utils.SPUtils;
import start.AppTest;

/** J4 sign up, J5 resend the activation mail, J6 reset a forgotten password, J7 change it, J9 session check, J10 log out. */
public class AccountJobsTest extends AppTest {

    /**
     * Taps, waits millis ms and returns the text of the latest toast. The tests pass 0 only for
     * toasts that must appear without any wait, such as an empty email or new passwords that don't
     * match.
     */
    private String tapAndToast(String button, long millis) {
        app.click(button);
        app.settle(millis);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void signUpOpensTheRegisterPage() {
        start();
        app.click("textview_signUp");
        app.settle(300);
        assertEquals("Sign up", ((TextView) app.find("webview_title")).getText().toString());
        // The URL is the server base plus site/register. lang=en is what LocalizeHelper returns
        // for any locale whose language isn't Traditional Chinese.
        assertEquals(cloud.url() + "site/register?appId=200&lang=en", shadowOf((WebView) app.find("webview")).getLastLoadedUrl());
    }

    @Test
    public void theActivationMailGoesOnlyToAKnownAddress() {
        start();
        app.click("login_resend_email");
        app.settle(300);
        app.click("trouble_shoot_resend_btn");
        // With the address field still empty, the dialog's yes button must refuse with the
        // validation toast.
        assertEquals("Please enter a valid email", tapAndToast("custom_resend_dialog_btn_yes", 800));
        app.click("trouble_shoot_resend_btn");
        app.type("custom_resend_dialog_editText", "bob@example.com");
        assertEquals("Email sent", tapAndToast("custom_resend_dialog_btn_yes", 800));
    }

    @Test
    public void aResetMailGoesToAKnownAddressOnceAMinute() {
        start();
        app.click("forget_pass");
        app.settle(300);
        assertEquals("Please enter a valid email", tapAndToast("forgot_password_resetBtn", 0));
        app.type("tfResetEmail", "nobody@example.com");
        // A well-formed address that the server doesn't know gets "User not found" rather than a
        // sent mail.
        assertEquals("User not found", tapAndToast("forgot_password_resetBtn", 800));
        app.type("tfResetEmail", "alice@example.com");
        assertEquals("A password reset email has been sent to alice@example.com.", tapAndToast("forgot_password_resetBtn", 800));
        // A successful reset request leaves the reset screen and returns to login.
        assertTrue(app.current() instanceof LoginActivity2);
        app.click("forget_pass");
        app.settle(300);
        app.type("tfResetEmail", "alice@example.com");
        // A second request for the same address soon after the first is refused.
        assertEquals("A reset email was sent a moment ago. Please try again later.", tapAndToast("forgot_password_resetBtn", 800));
    }

    @Test
    public void aChangedPasswordEndsTheStoredSessionAtTheNextStart() {
        logIn("alice@example.com", "alice123");
        app.click("menu_profile_text");
        app.settle(300);
        app.click("profile_changeProfile");
        app.settle(300);
        app.click("profile_detail_resetPass");
        app.settle(300);
        app.type("tfCurrentPassword", "wrong99");
        app.type("tfNewPassword", "newpass1");
        app.type("tfNewPassword2", "newpass1");
        // All three fields are filled, so this failure comes from the wrong current password.
        assertEquals("Could not change the password", tapAndToast("btnChangePassword", 800));
        app.type("tfCurrentPassword", "alice123");
        app.type("tfNewPassword2", "newpass2");
        // Only the confirmation field differs here, so this toast shows without waiting.
        assertEquals("The new passwords do not match", tapAndToast("btnChangePassword", 0));
        app.type("tfNewPassword2", "newpass1");
        assertEquals("Password changed", tapAndToast("btnChangePassword", 800));
        assertTrue(app.current() instanceof ProfileDetailActivity);

        // The app is restarted with the old session still stored. After the wait, login shows and
        // USERID has been cleared, and only the new password gets past login.
        app.closeAll();
        app.launch();
        app.settle(4000);
        assertTrue(app.current() instanceof LoginActivity2);
        assertEquals("", SPUtils.getString(app.context, "USERID"));
        assertTrue(logInAgain("alice@example.com", "newpass1") instanceof MenuActivity);
    }

    @Test
    public void logOutAsksFirstThenRestartsAtTheLoginScreen() {
        logIn("bob@example.com", "bob12345");
        app.click("menu_profile_text");
        app.settle(300);
        app.click("profile_logout_text");
        // Answering no on the confirmation dialog must leave the user on the menu.
        app.click("custom_delete_dialog_btn_no");
        app.settle(300);
        assertTrue(app.current() instanceof MenuActivity);
        app.click("profile_logout_text");
        app.click("custom_delete_dialog_btn_yes");
        app.settle(2500);
        assertTrue(app.current() instanceof LoginActivity2);
        // A relaunch still opens at login, so logging out removed the stored session.
        app.closeAll();
        app.launch();
        app.settle(2500);
        assertTrue(app.current() instanceof LoginActivity2);
    }
}
