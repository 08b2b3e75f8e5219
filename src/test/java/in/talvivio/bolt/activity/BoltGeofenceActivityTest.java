/*
 * Tests linking geofences to a vehicle from the geofence screen. The screen first shows a vehicle
 * picker; the chosen vehicle's geofences are listed with a switch each. Flipping a switch asks for
 * confirmation in an alert, then calls the server's permissions endpoint (POST to link, DELETE to
 * unlink). After the success toast the screen reloads the vehicle's geofences. The backend store
 * is read under the backend's lock to check each device's geofenceIds, and the limit of two
 * geofences per vehicle is checked both in the app and at the server.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltGeofenceActivityTest extends BoltTestCase {

    /** A geofence's switch links it to the chosen vehicle at the server. */
    @Test
    public void switchLinksGeofenceToTheVehicle() {
        logIn();
        BoltGeofenceActivity screen = openFor("Car 1");
        ToggleButton warehouse = geofenceSwitch(screen, "Warehouse");
        // In the starting data Car 1 is linked to Office only, so Warehouse starts unchecked.
        assertTrue(geofenceSwitch(screen, "Office").isChecked());
        assertFalse(warehouse.isChecked());

        warehouse.performClick();
        answer(R.string.alert_title_add_geofence, DialogInterface.BUTTON_POSITIVE);
        // Device 1's stored geofence ids become [1, 2] once Warehouse is linked.
        waitFor("geofence linked", 10000, () -> geofenceIds(1).equals(List.of(1, 2)));
        waitForRefresh(screen, R.string.toast_geofence_successfully_added);

        // Linking is sent as a POST to the permissions endpoint.
        assertEquals("POST", backend.lastRequest("permissions").method);
        assertEquals(app.getString(R.string.toast_geofence_successfully_added), ShadowToast.getTextOfLatestToast());
        assertTrue(warehouse.isChecked());
    }

    /**
     * A vehicle holds at most two geofences: a third is refused without asking the server, and
     * once one is unlinked the third can be linked.
     */
    @Test
    public void vehicleHoldsAtMostTwoGeofences() {
        synchronized (backend) {
            // Adds a third geofence, Depot with id 3, to the store before the app loads anything.
            backend.store().getAsJsonArray("geofences").add(JsonParser.parseString(
                    "{\"id\": 3, \"name\": \"Depot\", \"description\": \"\", \"area\": \"CIRCLE (12.95 77.58, 200)\", \"attributes\": {}}"));
            // Links geofence 2 to the first stored device as well, so Car 1 already holds two
            // geofences.
            JsonArray links = backend.store().getAsJsonArray("devices").get(0).getAsJsonObject().getAsJsonArray("geofenceIds");
            links.add(2);
        }
        logIn();
        BoltGeofenceActivity screen = openFor("Car 1");

        ToggleButton depot = geofenceSwitch(screen, "Depot");
        depot.performClick();
        settle(300);
        // The third link is refused in the app: the switch stays off, a toast explains the limit,
        // and no permissions request is sent.
        assertFalse(depot.isChecked());
        assertEquals(app.getString(R.string.toast_only_two_geofence_per_device), ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("permissions"));

        geofenceSwitch(screen, "Office").performClick();
        answer(R.string.alert_title_remove_geofence, DialogInterface.BUTTON_POSITIVE);
        waitFor("office unlinked", 10000, () -> geofenceIds(1).equals(List.of(2)));
        waitForRefresh(screen, R.string.toast_geofence_remocve_success);
        // Unlinking is sent as a DELETE, which leaves device 1 with only geofence 2.
        assertEquals("DELETE", backend.lastRequest("permissions").method);

        depot.performClick();
        answer(R.string.alert_title_add_geofence, DialogInterface.BUTTON_POSITIVE);
        // With one slot free, Depot links and the ids become [2, 3].
        waitFor("depot linked", 10000, () -> geofenceIds(1).equals(List.of(2, 3)));
        waitForRefresh(screen, R.string.toast_geofence_successfully_added);
        assertTrue(depot.isChecked());
    }

    // ---- helpers ----

    /** Opens tools "Geofence" and picks the vehicle in the vehicle picker it starts with. */
    private BoltGeofenceActivity openFor(String vehicle) {
        // The screen opens with a vehicle picker dialog before listing any geofences.
        BoltGeofenceActivity screen = Robolectric.buildActivity(BoltGeofenceActivity.class).setup().get();
        Dialog picker = shownDialogWith(R.id.list_searchVehicleDialog);
        ListView vehicles = picker.findViewById(R.id.list_searchVehicleDialog);
        for (int i = 0; i < vehicles.getCount(); i++) {
            // Picks the list item whose value equals the vehicle name; if none matches, no item is
            // clicked and the wait below times out.
            if (vehicle.equals(vehicles.getItemAtPosition(i))) {
                shadowOf(vehicles).performItemClick(i);
            }
        }
        RecyclerView list = screen.findViewById(R.id.list_availableGeofences);
        // The list's adapter is set only after the chosen vehicle's geofences arrive, so a null
        // adapter means they are not yet loaded.
        waitFor("geofences of " + vehicle, 10000, () -> list.getAdapter() != null);
        settle(300);
        return screen;
    }

    private ToggleButton geofenceSwitch(BoltGeofenceActivity screen, String name) {
        RecyclerView list = screen.findViewById(R.id.list_availableGeofences);
        // Looks up each row's view holder by adapter position, so every row must be laid out. It
        // returns the switch of the first row whose name matches and throws AssertionError when
        // none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.text_availableGeoText)).getText().toString())) {
                return row.findViewById(R.id.img_availableGeoSwitch);
            }
        }
        throw new AssertionError("no geofence " + name);
    }

    /** Waits for the answer's toast and for the vehicle's geofences that the app then reads again. */
    private void waitForRefresh(BoltGeofenceActivity screen, int toast) {
        waitForToast(app.getString(toast));
        waitForLoaded(screen);
    }

    private void answer(int title, int which) {
        // Finds the shown alert by its title text and presses the given button, such as
        // DialogInterface.BUTTON_POSITIVE.
        shownAlert(app.getString(title)).getButton(which).performClick();
    }

    private List<Integer> geofenceIds(int deviceId) {
        // Collects the ids in their stored order for the device with the given id; the list is
        // empty if no device has that id.
        List<Integer> ids = new ArrayList<>();
        synchronized (backend) {
            for (JsonElement device : backend.store().getAsJsonArray("devices")) {
                JsonObject d = device.getAsJsonObject();
                if (d.get("id").getAsInt() == deviceId) {
                    for (JsonElement id : d.getAsJsonArray("geofenceIds")) {
                        ids.add(id.getAsInt());
                    }
                }
            }
        }
        return ids;
    }
}
