/*
 * Exercises the parking tab. The first test waits until Car 1's stored tracker reports ignition
 * on, flips its switch and accepts the ignition warning. It then waits until both the backend's
 * parking record and the switch show parking on. The second test expires the backend's tokens
 * before a manual refresh and expects the login screen with the session and stored devices
 * cleared. Helpers open the tab past its first-visit info, copy a backend parking record under the
 * backend's lock and find a list row by vehicle name.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltLoginActivity;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class BoltParkingModeFragmentTest extends BoltTestCase {

    /** A vehicle's parking switch (confirmed while its ignition is on) reaches the server. */
    @Test
    public void switchTurnsParkingModeOnAtTheServer() {
        BoltMainActivity main = logIn();
        // Ignition must be on before the click, since the dialog accepted below is the one whose
        // message concerns ignition being on.
        waitFor("Car 1's ignition-on position", 15000, () -> RealmManager.getInstance().getTrackerByDeviceId(1) != null
                && RealmManager.getInstance().getTrackerByDeviceId(1).isIgnition());
        View fragment = openParkingTab(main);
        View row = row(fragment.findViewById(R.id.list_parkingModeVehicleList), "Car 1");
        Checkable parkingSwitch = row.findViewById(R.id.switch_parkingModeVehicle);
        ((View) parkingSwitch).performClick();
        alertSaying(app.getString(R.string.alert_msg_ignition_on_parking_mode)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the backend's stored record rather than the UI, so the switch's request must have
        // been applied by the server; parking(1) throws if device 1 has no record.
        waitFor("parking mode on at the server", 10000, () -> parking(1).get("parking_mode").getAsBoolean());
        // The switch is polled apart from the server record, so the test does not depend on which
        // of the two changes first.
        waitFor("the switch on", 10000, parkingSwitch::isChecked);

        // Checks the method of the most recent call to this device's parking path.
        assertEquals("PATCH", backend.lastRequest("parkingMode/1").method);
        assertTrue(parkingSwitch.isChecked());
    }

    /** The parking service refuses the token and its refresh token: refresh ends the session. */
    @Test
    public void refreshWithRefusedTokenEndsTheSession() {
        BoltMainActivity main = logIn();
        View fragment = openParkingTab(main);
        // Tokens are expired only after the tab has opened, so its first load succeeds and only
        // the refresh below meets the refused tokens.
        backend.expireTokens();

        fragment.findViewById(R.id.img_refreshParkingMode).performClick();
        waitForActivity(BoltLoginActivity.class, 10000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_session_expired)));
        // Besides the toast, the session must no longer count as a complete login and the stored
        // devices, expired ones included, must be gone.
        assertFalse(SessionManager.getInstance(app).isCompleteLogin());
        assertTrue(RealmManager.getInstance().getDeviceArrayListWithExpired().isEmpty());
    }

    // ---- helpers ----

    /** Opens the parking tab, closes the info shown on the first visit, and returns the tab's view. */
    private View openParkingTab(BoltMainActivity main) {
        main.findViewById(2131362633).performClick();
        // Each test expects the first-visit info dialog to appear here; its dismiss button is what
        // locates it.
        shownDialogWith(R.id.btn_dismissParkingInfo).findViewById(R.id.btn_dismissParkingInfo).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("parking_mode").getView();
    }

    private JsonObject parking(int deviceId) {
        // Holds the backend's monitor while walking its store. deepCopy hands back a snapshot that
        // later server changes cannot alter once the lock is released.
        synchronized (backend) {
            for (com.google.gson.JsonElement e : backend.store().getAsJsonArray("parking")) {
                if (e.getAsJsonObject().get("device_id").getAsInt() == deviceId) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        // Thrown outside the lock when no record carries this device id, which also fails any
        // waitFor polling this method.
        throw new AssertionError("no parking record of device " + deviceId);
    }

    private View row(RecyclerView list, String name) {
        settle(200);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for rows not laid out, so this loop
            // requires every row to be on screen.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Names must match exactly, with no trimming or case folding.
            if (name.equals(((TextView) row.findViewById(R.id.text_parkingVehicleName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
