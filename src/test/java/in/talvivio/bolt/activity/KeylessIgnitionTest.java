/*
 * Checks the keyless-ignition screen's switch: confirming posts a KEYLOCK,ON# command for the
 * vehicle and moves it to the ignition-on list, while declining leaves both the switch and the
 * server untouched. Each test logs in, opens the screen on its ignition-off tab, and finds rows by
 * the vehicle name shown in each laid-out view holder.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class KeylessIgnitionTest extends BoltTestCase {

    /** A row's switch sends KEYLOCK,ON# and moves the vehicle to the ignition-on tab. */
    @Test
    public void switchSendsKeylockCommandAndMovesTheVehicle() {
        // Car 1 starts in the ignition-off list.
        KeylessIgnition screen = openIgnitionOffTab();
        RecyclerView offList = screen.findViewById(R.id.list_immobilizeVehicleList);
        assertTrue(names(offList).contains("Car 1"));

        // The switch opens a confirmation titled "Ignition On" before anything is sent.
        row(offList, "Car 1").findViewById(R.id.toggle_immobilizeVehicleSwitch).performClick();
        Dialog confirm = shownAlert("Ignition On");
        assertNotNull(confirm);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one command must reach the fake backend.
        waitFor("KEYLOCK command", 10000, () -> backend.commands().size() == 1);
        waitFor("Car 1 on the ignition-on tab", 10000, () -> names(screen.findViewById(R.id.list_mobilizeVehicleList)).contains("Car 1"));

        JsonObject command = backend.commands().get(0);
        // The command goes to "commands/send" for device 1, with the text as its data attribute.
        assertEquals("commands/send", command.get("channel").getAsString());
        assertEquals(1, command.get("deviceId").getAsInt());
        assertEquals("KEYLOCK,ON#", command.getAsJsonObject("attributes").get("data").getAsString());
        assertEquals("Command sent successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Car 1"), names(screen.findViewById(R.id.list_mobilizeVehicleList)));
        // The car is removed from the off list, not copied to the on list.
        assertFalse(names(offList).contains("Car 1"));
    }

    @Test
    public void declinedSwitchShowsTheIgnitionUnchanged() {
        KeylessIgnition screen = openIgnitionOffTab();
        ToggleButton toggle = row(screen.findViewById(R.id.list_immobilizeVehicleList), "Car 1").findViewById(R.id.toggle_immobilizeVehicleSwitch);
        // The toggle is clicked and then declined, so the checks below cover the state it is
        // returned to.
        toggle.performClick();
        ((AlertDialog) shownAlert("Ignition On")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(100);

        // After the decline the toggle shows unchecked again.
        assertFalse(toggle.isChecked());
        assertTrue(backend.commands().isEmpty());
    }

    // ---- helpers ----

    private KeylessIgnition openIgnitionOffTab() {
        logIn();
        KeylessIgnition screen = Robolectric.buildActivity(KeylessIgnition.class).setup().get();
        // The tab header is tapped to show the ignition-off vehicles.
        screen.findViewById(R.id.text_immobilizedVehicles).performClick();
        settle(300);
        return screen;
    }

    /**
     * Settles first so the list reflects any update, then reads the name of each position's view
     * holder in order.
     */
    private List<String> names(RecyclerView list) {
        settle(200);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.text_vehicleNameImmobilized)).getText().toString());
        }
        return names;
    }

    /**
     * Returns the row showing exactly the given name, or fails the test.
     */
    private View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.text_vehicleNameImmobilized)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
