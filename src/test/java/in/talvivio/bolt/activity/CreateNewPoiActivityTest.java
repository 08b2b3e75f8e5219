/*
 * Checks the POI editor: a new POI placed on the map is posted with the geocoded address and
 * chosen type, and the address lookup does not block the screen. The test also checks that an
 * edited POI keeps its stored place and type when location permission is denied.
 * `GeocoderAtMgRoad` replaces the platform geocoder for these tests, and its static latch lets one
 * test hold the answer back. The helpers reach the map asynchronously, pick a type from the search
 * dialog, and read a stored POI from the fake backend.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class CreateNewPoiActivityTest extends BoltTestCase {

    /**
     * The phone's geocoder: it names the place at the point asked (Robolectric's own answers
     * nothing).
     */
    @Implements(Geocoder.class)
    public static class GeocoderAtMgRoad {
        /** When set, each answer waits for it, as on a slow network (at most 3 s). */
        public static volatile CountDownLatch slowAnswer;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws InterruptedException {
            // Read once into a local, so a reset to null between the check and the `await` cannot
            // fail.
            CountDownLatch answer = slowAnswer;
            // The `await` result is ignored: after 3 s without a `countDown` the answer is given
            // anyway.
            if (answer != null) answer.await(3, TimeUnit.SECONDS);
            Address address = new Address(Locale.getDefault());
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            // Any point gets the same one-line address.
            address.setAddressLine(0, "MG Road, Bengaluru");
            return Collections.singletonList(address);
        }
    }

    /** A POI placed on the map is posted and shows in the POI list afterwards. */
    @Test
    @Config(shadows = GeocoderAtMgRoad.class)
    public void newPoiIsPostedAndListed() {
        logIn();
        // The controller is kept so the list can be paused now and resumed once the POI is saved.
        ActivityController<BoltPoiListActivity> listController = Robolectric.buildActivity(BoltPoiListActivity.class).setup();
        BoltPoiListActivity list = listController.get();
        settle(300);
        list.findViewById(R.id.btn_addPoi).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        // Paused while the editor is in front, so the `resume` at the end runs its resume path
        // again.
        listController.pause();
        CreateNewPoiActivity screen = Robolectric.buildActivity(CreateNewPoiActivity.class, add).setup().get();
        settle(300);

        // The user drags the map until the pin is on the place.
        mapOf(screen).performCameraGesture(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(12.9716, 77.5946)).zoom(17).build()));
        settle(300);
        assertEquals("MG Road, Bengaluru", ((TextView) screen.findViewById(R.id.txt_google_address)).getText().toString());
        ((EditText) screen.findViewById(R.id.txt_title)).setText("Depot");
        ((EditText) screen.findViewById(R.id.txt_description)).setText("Night parking");
        screen.findViewById(R.id.sp_poiType).performClick();
        // The type picker is the dialog holding the search list; "building" is chosen from it.
        pick(shownDialogWith(R.id.list_searchDialog), "building");
        screen.findViewById(R.id.btn_saveAddress).performClick();
        // The screen finishes once the save succeeds, so the test waits on that.
        waitFor("POI saved", 10000, () -> screen.isFinishing());

        assertEquals("Successfully added", ShadowToast.getTextOfLatestToast());
        JsonObject poi = storedPoi("Depot");
        assertEquals("Night parking", poi.get("description").getAsString());
        // The picked label "building" is stored as "building-o".
        assertEquals("building-o", poi.get("type").getAsString());
        assertEquals(12.9716, poi.get("lat").getAsDouble(), 1e-6);
        assertEquals(77.5946, poi.get("lng").getAsDouble(), 1e-6);
        assertEquals("MG Road, Bengaluru", poi.get("address").getAsString());

        listController.resume();
        ListView rows = list.findViewById(R.id.list_poi);
        // After resuming, the list shows three rows, with the new POI last at index 2.
        assertEquals(3, rows.getCount());
        assertTrue(rows.getItemAtPosition(2).toString().startsWith("Depot"));
    }

    /** The screen does not wait for the address of the place, and the type it shows is the type sent. */
    @Test
    @Config(shadows = GeocoderAtMgRoad.class)
    public void newPoiIsPostedWithTheShownTypeAndTheScreenDoesNotWaitForTheAddress() {
        logIn();
        CreateNewPoiActivity screen = Robolectric.buildActivity(CreateNewPoiActivity.class,
                new Intent(app, CreateNewPoiActivity.class).putExtra("source", "new")).setup().get();
        TextView address = screen.findViewById(R.id.txt_google_address);
        // The latch is set after the screen opens, so only the gesture's lookup is held back.
        GeocoderAtMgRoad.slowAnswer = new CountDownLatch(1);
        try {
            mapOf(screen).performCameraGesture(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(12.9716, 77.5946)).zoom(17).build()));
            settle(300);
            // The main looper settled while the geocoder was blocked, so an empty address shows
            // the lookup runs off that thread.
            assertEquals("the screen waited for the address", "", address.getText().toString());
            // Releasing the latch lets the held answer arrive and fill the address.
            GeocoderAtMgRoad.slowAnswer.countDown();
            waitFor("the address", 5000, () -> "MG Road, Bengaluru".equals(address.getText().toString()));
        } finally {
            // Cleared in `finally` so a failure here cannot slow the geocoder in later tests.
            GeocoderAtMgRoad.slowAnswer = null;
        }
        ((EditText) screen.findViewById(R.id.txt_title)).setText("Depot");
        ((EditText) screen.findViewById(R.id.txt_description)).setText("Night parking");
        screen.findViewById(R.id.btn_saveAddress).performClick();
        waitFor("POI saved", 10000, () -> screen.isFinishing());

        JsonObject poi = storedPoi("Depot");
        // No type is picked, so whatever label the screen shows by default must be the one stored.
        assertEquals(((TextView) screen.findViewById(R.id.sp_poiType)).getText().toString(), poi.get("type").getAsString());
        assertEquals(12.9716, poi.get("lat").getAsDouble(), 1e-6);
    }

    /** Without the location permission, an edited POI keeps its place, address and type. */
    @Test
    @Config(shadows = GeocoderAtMgRoad.class)
    public void editedPoiKeepsItsPlaceAndTypeWithoutLocationPermission() {
        logIn();
        // Both location permissions are denied before the list and editor open.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BoltPoiListActivity list = Robolectric.buildActivity(BoltPoiListActivity.class).setup().get();
        settle(300);
        ListView rows = list.findViewById(R.id.list_poi);
        // Clicking row 0 needs a real row view, built here from the adapter; the list then starts
        // the editor with that POI.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        CreateNewPoiActivity screen = Robolectric.buildActivity(CreateNewPoiActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        settle(300);
        ((EditText) screen.findViewById(R.id.txt_description)).setText("Main office, 2nd floor");
        screen.findViewById(R.id.btn_saveAddress).performClick();
        waitFor("POI updated", 10000, () -> screen.isFinishing());

        // The POI is found by its unchanged title, and only the description differs from its
        // stored values.
        JsonObject poi = storedPoi("Head office");
        assertEquals("Main office, 2nd floor", poi.get("description").getAsString());
        assertEquals("building-o", poi.get("type").getAsString());
        assertEquals(12.9716, poi.get("lat").getAsDouble(), 1e-6);
        assertEquals(77.5946, poi.get("lng").getAsDouble(), 1e-6);
        assertEquals("MG Road, Bengaluru", poi.get("address").getAsString());
    }

    // ---- helpers ----

    private GoogleMap mapOf(CreateNewPoiActivity screen) {
        // A one-slot array lets the callback lambda hand the map back.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mapAddress1)).getMapAsync(m -> map[0] = m);
        waitFor("map", 10000, () -> map[0] != null);
        return map[0];
    }

    /** Searches the type picker for a type and taps it. */
    private void pick(Dialog picker, String type) {
        assertNotNull("type picker", picker);
        ((EditText) picker.findViewById(R.id.edt_searchIndexSearchDialog)).setText(type);
        RecyclerView types = picker.findViewById(R.id.list_searchDialog);
        settle(200);
        // Only rows with a laid-out view holder are checked; a row not laid out is skipped and can
        // end in the no-type failure.
        for (int i = 0; i < types.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = types.findViewHolderForAdapterPosition(i);
            if (row != null && type.equals(((TextView) row.itemView.findViewById(R.id.text_rowItem)).getText().toString())) {
                row.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no type " + type);
    }

    /**
     * Returns a deep copy of the first POI with that title, so assertions read a snapshot outside
     * the lock.
     */
    private JsonObject storedPoi(String title) {
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray("pois")) {
                if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        throw new AssertionError("no POI " + title + " at the server");
    }
}
