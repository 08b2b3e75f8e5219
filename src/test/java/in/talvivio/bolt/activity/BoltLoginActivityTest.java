/*
 * Checks the login screen. A successful login stores a complete session and the user's four
 * vehicles. Invalid fields are stopped with a toast before any login request reaches the backend.
 * Wrong credentials and a disabled account leave the user on the login screen. The forgot-password
 * and sign-up links each lead to a screen whose button opens the white-label portal in a browser.
 * Each field case goes through `submit`, which clears toasts, fills both fields, taps login, runs
 * the main looper and returns the latest toast.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class BoltLoginActivityTest extends BoltTestCase {

    @Test
    public void logInStoresTheSessionAndTheUsersVehicles() {
        BoltMainActivity main = logIn();
        SessionManager session = SessionManager.getInstance(main);
        assertTrue(session.isCompleteLogin());
        assertEquals(USER, session.getUsername());
        // Four vehicles are counted, expired ones included.
        assertEquals(4, RealmManager.getInstance().getDeviceArrayListWithExpired().size());
    }

    @Test
    public void fieldChecksStopTheLoginBeforeTheServer() {
        BoltLoginActivity login = Robolectric.buildActivity(BoltLoginActivity.class).setup().get();
        // A username of only spaces gets the empty message, not the length message, so blank input
        // is caught first.
        assertEquals(login.getString(R.string.toast_username_cannot_be_empty), submit(login, "  ", PASSWORD));
        // Both a 3-character and a 20-character username are refused with the same check-username
        // toast.
        assertEquals(login.getString(R.string.toast_check_username), submit(login, "abc", PASSWORD));
        assertEquals(login.getString(R.string.toast_check_username), submit(login, "abcdefghijklmnopqrst", PASSWORD));
        assertEquals(login.getString(R.string.toast_password_cannot_empty), submit(login, USER, ""));
        // A 5-character password is one short of being accepted by the length check.
        assertEquals(login.getString(R.string.toast_min_password_length), submit(login, USER, "12345"));
        // After a settle, no "sendLoginResponse" request and no started activity prove that none
        // of the five attempts reached the server or navigated.
        settle(300);
        assertNull(backend.lastRequest("sendLoginResponse"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rejectedCredentialsKeepTheUserOnTheLoginScreen() {
        BoltLoginActivity login = Robolectric.buildActivity(BoltLoginActivity.class).setup().get();
        submit(login, USER, "wrong-password");
        String credentials = login.getString(R.string.toast_check_your_credentials);
        // This error only follows the server's reply, so it is waited for rather than taken from
        // `submit`'s return value.
        waitFor("the credentials error", 10000, () -> credentials.equals(ShadowToast.getTextOfLatestToast()));

        // a disabled account is refused by the server with its own message
        submit(login, "closed1", "closed123");
        // The expected text is compared literally, not from resources, since it comes from the
        // server.
        waitFor("the disabled-account message", 10000, () -> "Your account is disabled".equals(ShadowToast.getTextOfLatestToast()));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance(login).isCompleteLogin());
    }

    @Test
    public void forgotPasswordSendsTheUserToTheWebPortal() {
        BoltLoginActivity login = Robolectric.buildActivity(BoltLoginActivity.class).setup().get();
        login.findViewById(R.id.text_forgotPassword).performClick();
        // Runs the main looper so the click's navigation to the next screen is carried out.
        shadowOf(Looper.getMainLooper()).idle();
        assertWebPortalOpensFrom(BoltForgotPasswordActivity.class, login.getString(R.string.whitelabel_url));
    }

    @Test
    public void signUpSendsTheUserToTheWebPortal() {
        BoltLoginActivity login = Robolectric.buildActivity(BoltLoginActivity.class).setup().get();
        login.findViewById(R.id.text_newUserSignUp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWebPortalOpensFrom(BoltSignUpOneActivity.class, login.getString(R.string.whitelabel_url));
    }

    /** Types the fields, taps the login button and returns the toast it shows at once (or null). */
    private String submit(BoltLoginActivity login, String user, String password) {
        // Clearing toasts first means a null return shows that this tap raised no toast, instead
        // of returning one left from an earlier call.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // butterknife ignores further clicks until the main looper has run once
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private void assertWebPortalOpensFrom(Class<? extends android.app.Activity> screen, String portal) {
        // Waits up to 2 seconds for the portal screen, then expects its button to start an
        // `ACTION_VIEW` intent whose data is exactly the portal URL.
        android.app.Activity page = waitForActivity(screen, 2000);
        page.findViewById(R.id.btn_openWebPortal).performClick();
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(portal, browser.getDataString());
    }
}
