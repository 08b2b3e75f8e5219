/*
 * Exercises the app settings screen through its toggles, pop-up lists and password prompt. It
 * asserts the resulting values in SessionManager and, where it matters, on a freshly opened
 * settings screen. Each tap is followed by a short settle, because a click is only taken after the
 * main looper has run. Notification changes are checked through the token that the last
 * sendLoginResponse request carried.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.SessionManager;

public class BoltAppSettingsActivityTest extends BoltTestCase {

    @Test
    public void mapAndScreenSettingsAreKeptForTheScreensThatReadThem() {
        // The marker label starts off, so one tap turns it on.
        BoltAppSettingsActivity settings = open();
        ToggleButton label = settings.findViewById(R.id.toggle_showMarkerLabel);
        assertFalse(label.isChecked());
        tap(label);
        tap(settings.findViewById(R.id.markerSizePopup));
        // Picking item 2 in the marker-size list stores icon type 2, and a reopened screen shows
        // this as "Large".
        shadowOf(shownAlert(settings.getString(R.string.settings_marker_size))).clickOnItem(2);
        settle(100);
        tap(settings.findViewById(R.id.frontFragmentPopup));
        // Item 2 of the default-screen list is stored as the fragment name "DASHBOARD".
        shadowOf(shownAlert(settings.getString(R.string.settings_default_screen))).clickOnItem(2);
        settle(100);

        SessionManager session = SessionManager.getInstance(settings);
        assertTrue(session.isMarkerLabelVisible());
        assertEquals(2, session.getVehicleIconType());
        assertEquals("DASHBOARD", session.getFragmentSelected());

        // A second, newly built screen has nothing carried over from the first except the session,
        // so its views prove the choices were kept.
        BoltAppSettingsActivity again = open();
        assertTrue(((ToggleButton) again.findViewById(R.id.toggle_showMarkerLabel)).isChecked());
        assertEquals("Large", text(again, R.id.text_markerType));
        assertEquals(again.getString(R.string.dashboard), text(again, R.id.textSelectedFragment));
    }

    /** The immobilize password is turned off only with the login password. */
    @Test
    public void turningTheImmobilizePasswordOffNeedsTheLoginPassword() {
        SessionManager session = SessionManager.getInstance(app);
        session.setPassword(PASSWORD);
        // The password and the enabled flag are set in the session before the screen is built, so
        // the toggle opens checked.
        session.setImmobilisePasswordEnabled(true);
        BoltAppSettingsActivity settings = open();
        ToggleButton toggle = settings.findViewById(R.id.toggle_enablePassword);
        assertTrue(toggle.isChecked());

        tap(toggle);
        // Turning the toggle off does not change it at once; it opens a dialog holding the
        // password field.
        Dialog prompt = shownDialogWith(R.id.edt_passwordPrompt);
        ((EditText) prompt.findViewById(R.id.edt_passwordPrompt)).setText("wrong1");
        tap(prompt.findViewById(R.id.text_okPasswordPrompt));
        // A wrong password only shows a toast; the toggle and the session flag both stay on, and
        // the same dialog is reused for the next try.
        assertEquals("Please enter a valid password.", ShadowToast.getTextOfLatestToast());
        assertTrue(toggle.isChecked());
        assertTrue(session.isImmobilisePasswordEnabled());

        ((EditText) prompt.findViewById(R.id.edt_passwordPrompt)).setText(PASSWORD);
        tap(prompt.findViewById(R.id.text_okPasswordPrompt));
        // The login password closes the prompt and turns off both the toggle and the stored flag.
        assertFalse(prompt.isShowing());
        assertFalse(toggle.isChecked());
        assertFalse(session.isImmobilisePasswordEnabled());

        tap(toggle);
        // Turning the setting back on is asserted right after the tap with no password entered, so
        // no prompt stands in the way.
        assertTrue(session.isImmobilisePasswordEnabled());
    }

    @Test
    public void notificationsOffAndOnAreSentToTheServer() {
        logIn();
        BoltAppSettingsActivity settings = open();
        ToggleButton notifications = settings.findViewById(R.id.img_notiSwitch);
        assertTrue(notifications.isChecked());

        tap(notifications);
        waitFor("pushes off", 10000, () -> !SessionManager.getInstance(app).getNotificationChoice());
        // Switching notifications off sends an empty token to the server.
        assertEquals("", backend.lastRequest("sendLoginResponse").json().getAsJsonObject().get("token").getAsString());
        // A freshly opened screen reads the stored choice, so its switch starts unchecked.
        assertFalse(((ToggleButton) open().findViewById(R.id.img_notiSwitch)).isChecked());

        tap(notifications);
        waitFor("pushes on", 10000, () -> SessionManager.getInstance(app).getNotificationChoice());
        // Switching back on sends a non-empty token again.
        String token = backend.lastRequest("sendLoginResponse").json().getAsJsonObject().get("token").getAsString();
        assertFalse(token.isEmpty());
        assertTrue(notifications.isChecked());
    }

    private BoltAppSettingsActivity open() {
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class).setup().get();
        // Gives the screen time to fill its views before the test reads them.
        settle(200);
        return settings;
    }

    private static String text(BoltAppSettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** A user's tap; butterknife takes the next click only after the main looper ran. */
    private void tap(View view) {
        assertNotNull(view);
        view.performClick();
        settle(100);
    }

}
