/*
 * Checks the switch on the immobilized-vehicles screen. Without a password it resumes the engine
 * after a confirm alert. With the password setting on, it needs the login password and refuses a
 * second switch within 10 s. Each test puts the immobilized device ids into the session as a
 * bracketed list, opens the screen, and reads the resulting commands from the fake backend. row
 * settles and then asks the RecyclerView for the holder at a position, and click presses a button
 * on the alert that has a given title.
 */
package in.talvivio.bolt.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltAppSettingsActivity;
import in.talvivio.bolt.activity.BoltImmobilizeActivity;
import in.talvivio.bolt.managers.SessionManager;

/** The immobilized-vehicles list and the checks its switch rests on. */
public class BoltImmobilizedVehicleAdapterNewTest extends BoltTestCase {

    /** A row's switch resumes the engine, and the vehicle leaves the list. */
    @Test
    public void switchResumesEngineAndEmptiesTheList() {
        logIn();
        // As immobilizing Car 1 from the map leaves it.
        SessionManager.getInstance(app).setImmobilizedVehicleList("[1]");
        BoltImmobilizeActivity screen = Robolectric.buildActivity(BoltImmobilizeActivity.class).setup().get();

        View row = row(screen, 0);
        assertEquals("Car 1", ((TextView) row.findViewById(R.id.text_vehicleNameImmobilized)).getText().toString());
        row.findViewById(R.id.toggle_immobilizeVehicleSwitch).performClick();
        // Confirming the are-you-sure alert is the step after which the command is awaited; the
        // switch click alone only raises the alert.
        click(app.getString(R.string.alert_are_you_sure), DialogInterface.BUTTON_POSITIVE);
        waitFor("engineResume", 10000, () -> backend.commands().size() == 1);
        waitFor("the emptied list", 10000, () -> screen.findViewById(R.id.text_emptyList).getVisibility() == View.VISIBLE);

        JsonObject command = backend.commands().get(0);
        assertEquals("owlMode", command.get("channel").getAsString());
        assertEquals(1, command.get("deviceId").getAsInt());
        assertEquals("engineResume", command.get("type").getAsString());
        assertEquals("Car 1 " + app.getString(R.string.toast_is_reactivated), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_emptyList).getVisibility());
        // Both the visible empty-list text and an adapter count of 0 confirm that the row is gone.
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.list_immobilizedVehicles)).getAdapter().getItemCount());
    }

    /**
     * With the immobilize password on (app settings), a wrong password sends nothing and the
     * login password sends the command; another switch within 10 s only gets the wait dialog.
     */
    @Test
    public void passwordPromptAndTenSecondGateGuardTheSwitch() {
        logIn();
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class).setup().get();
        // Turning on the password toggle in settings is what makes the switch below ask for a
        // password.
        settings.findViewById(R.id.toggle_enablePassword).performClick();
        // Two vehicles, ids 1 and 4, so a second row remains for the 10 s check after Car 1
        // leaves.
        SessionManager.getInstance(app).setImmobilizedVehicleList("[1,4]");
        BoltImmobilizeActivity screen = Robolectric.buildActivity(BoltImmobilizeActivity.class).setup().get();

        row(screen, 0).findViewById(R.id.toggle_immobilizeVehicleSwitch).performClick();
        Dialog prompt = shownDialogWith(R.id.edt_passwordPrompt);
        assertNotNull(prompt);
        ((EditText) prompt.findViewById(R.id.edt_passwordPrompt)).setText("wrong");
        prompt.findViewById(R.id.text_okPasswordPrompt).performClick();
        settle(300);
        assertEquals("Please enter a valid password.", ShadowToast.getTextOfLatestToast());
        // The same dialog is still showing after the wrong password, so the user can retry in
        // place.
        assertSame(prompt, shownDialogWith(R.id.edt_passwordPrompt));
        assertEquals(0, backend.commands().size());

        ((EditText) prompt.findViewById(R.id.edt_passwordPrompt)).setText(PASSWORD);
        prompt.findViewById(R.id.text_okPasswordPrompt).performClick();
        waitFor("engineResume", 10000, () -> backend.commands().size() == 1);
        RecyclerView list = screen.findViewById(R.id.list_immobilizedVehicles);
        // The list drops from two rows to one when Car 1 is resumed.
        waitFor("Car 1 to leave the list", 10000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, backend.commands().get(0).get("deviceId").getAsInt());

        View watchRow = row(screen, 0);
        assertEquals("Watch 4", ((TextView) watchRow.findViewById(R.id.text_vehicleNameImmobilized)).getText().toString());
        // Pressed straight after the first command was sent, well inside the 10 s window.
        watchRow.findViewById(R.id.toggle_immobilizeVehicleSwitch).performClick();
        settle(300);
        assertEquals("Please wait 10 sec before using this feature again.",
                org.robolectric.Shadows.shadowOf(shownAlert("Wait")).getMessage().toString());
        // The wait alert is shown instead of sending anything, so the backend still holds one
        // command.
        assertEquals(1, backend.commands().size());
    }

    // ---- helpers ----

    private View row(BoltImmobilizeActivity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.list_immobilizedVehicles);
        // Settling first lets the adapter bind its rows; findViewHolderForAdapterPosition gives
        // null for an unbound position, which then fails with that position.
        settle(200);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** Presses a button of the alert with this title. */
    private void click(String title, int which) {
        shownAlert(title).getButton(which).performClick();
        settle(200);
    }
}
