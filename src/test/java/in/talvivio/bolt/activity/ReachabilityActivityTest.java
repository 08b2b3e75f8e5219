/*
 * Exercises the reachability alert screen through several cases: an alert for a new map point, an
 * alert for an existing geofence, the validation toasts, an address lookup that does not hold up
 * the map, and switching modes without location permission. Tests reach the screen either through
 * the settings row or by building it directly. They act through tap, which clicks and then settles
 * so that each click is handled before the next. The request body recorded for
 * postReachabilityAlert is the main evidence. pickVehicle, pickDays and mapOf wrap the dialogs and
 * the async map handle that several tests share.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.concurrent.CountDownLatch;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class ReachabilityActivityTest extends BoltTestCase {

    /**
     * Computed once when the class loads; every date below is an offset from it.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void alertForANewPlaceSendsTheMapCentreRadiusDatesAndChannels() {
        ReachabilityActivity alert = openFromSettings();
        pickVehicle(alert, "Truck 2");
        GoogleMap map = mapOf(alert);
        // Moving the camera is how the point is placed: both the circle's centre and the lat/lng
        // that are sent follow the camera target.
        map.performCameraGesture(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(12.9716, 77.5946), 15, 0, 0)));
        settle(200);
        ((EditText) alert.findViewById(R.id.edtReachabilityRadius)).setText("0.5");
        Circle circle = map.getCircles().get(0);
        assertEquals(12.9716, circle.getCenter().latitude, 1e-9);
        // A radius typed as 0.5 is read as kilometres and draws a 500 m circle, while the request
        // later sends the typed text "0.5" as it is.
        assertEquals(500, circle.getRadius(), 1e-9);

        // Picks tomorrow to the day after at 8:30, which arrives in the request as reach_time
        // "08:30".
        pickDays(alert, TODAY.plusDays(1), TODAY.plusDays(2), 8, 30);
        // Both channels are toggled on here, which is why the request carries web 1 and email 1.
        alert.findViewById(R.id.toggleNotifications).performClick();
        alert.findViewById(R.id.toggleEmail).performClick();
        tap(alert.findViewById(R.id.btnSubmitReachabilityAlert));
        // The screen finishes once the alert has been posted, so isFinishing marks the end of the
        // round trip.
        waitFor("the alert to be sent", 10000, alert::isFinishing);

        JsonObject sent = backend.lastRequest("postReachabilityAlert").json().getAsJsonObject();
        assertEquals("2", sent.get("device_id").getAsString());
        assertEquals(12.9716, sent.get("lat").getAsDouble(), 1e-9);
        assertEquals(77.5946, sent.get("lng").getAsDouble(), 1e-9);
        assertEquals("0.5", sent.get("radius").getAsString());
        // A new place sends coordinates and a radius but no geofence_id; the geofence test checks
        // the reverse.
        assertFalse(sent.has("geofence_id"));
        assertEquals(TODAY.plusDays(1).toString(), sent.get("from").getAsString());
        assertEquals(TODAY.plusDays(2).toString(), sent.get("to").getAsString());
        assertEquals("08:30", sent.get("reach_time").getAsString());
        assertEquals(1, sent.get("web").getAsInt());
        assertEquals(1, sent.get("email").getAsInt());
        assertEquals("Alert added successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alertForAnExistingGeofenceSendsTheGeofenceInsteadOfAPlace() {
        ReachabilityActivity alert = openFromSettings();
        tap(alert.findViewById(R.id.toggleExistingGeofence));
        tap(alert.findViewById(R.id.txtSelectGeofence));
        // The geofence list lives in a dialog; settle lets it lay out its rows before one is
        // clicked by its text.
        RecyclerView geofences = shownDialogWith(R.id.list_searchDialog).findViewById(R.id.list_searchDialog);
        settle(100);
        clickText(geofences, "Warehouse");
        // Choosing the geofence draws its shape on the map as one polygon.
        assertEquals(1, mapOf(alert).getPolygons().size());

        tap(alert.findViewById(R.id.txtSelectDateAndTime));
        // Confirming without picking a day keeps the default date, which the from check below
        // shows is today.
        tap(shownDialogWith(R.id.text_confirmDate).findViewById(R.id.text_confirmDate));
        tap(alert.findViewById(R.id.btnSubmitReachabilityAlert));
        waitFor("the alert to be sent", 10000, alert::isFinishing);

        JsonObject sent = backend.lastRequest("postReachabilityAlert").json().getAsJsonObject();
        assertEquals(2, sent.get("geofence_id").getAsInt());
        assertFalse(sent.has("lat") || sent.has("radius"));
        assertEquals(TODAY.toString(), sent.get("from").getAsString());
        // No channel was toggled in this test, so web stays 0.
        assertEquals(0, sent.get("web").getAsInt());
    }

    /** A new place needs a radius and a place on the map, every alert a date; days from today on. */
    @Test
    public void alertIsNotSentWithoutRadiusPlaceOrDate() {
        // Built directly without logging in, so only the screen's own input checks come into play.
        ReachabilityActivity alert = Robolectric.buildActivity(ReachabilityActivity.class).setup().get();
        View submit = alert.findViewById(R.id.btnSubmitReachabilityAlert);

        // Each tap reports the first check that fails, in the order radius, location, date; each
        // step below satisfies one of them.
        tap(submit);
        assertEquals("Please enter radius", ShadowToast.getTextOfLatestToast());
        ((EditText) alert.findViewById(R.id.edtReachabilityRadius)).setText("."); // ".5" is typed from its point
        ((EditText) alert.findViewById(R.id.edtReachabilityRadius)).setText("1");
        tap(submit);
        assertEquals("Please select a location for alerts", ShadowToast.getTextOfLatestToast());
        // A camera move supplies the location and clears the second check.
        mapOf(alert).performCameraGesture(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(13.03, 77.58), 15, 0, 0)));
        settle(200);
        tap(submit);
        assertEquals("Please select date & time", ShadowToast.getTextOfLatestToast());

        tap(alert.findViewById(R.id.txtSelectDateAndTime));
        MaterialCalendarView calendar = shownDialogWith(R.id.calendarView).findViewById(R.id.calendarView);
        // enabledDay gives null for a day the calendar does not offer. Yesterday and any day after
        // two months from today are refused, while today and exactly two months ahead are offered.
        assertNull("yesterday can be picked", enabledDay(calendar, TODAY.minusDays(1)));
        assertNotNull(enabledDay(calendar, TODAY));
        assertNotNull(enabledDay(calendar, TODAY.plusMonths(2)));
        assertNull("a day after two months can be picked", enabledDay(calendar, TODAY.plusMonths(2).plusDays(1)));

        // None of the refused submits reached the backend.
        assertNull(backend.lastRequest("postReachabilityAlert"));
    }

    /** The map follows the user's pan while the address of the new place is still looked up. */
    @Test
    @Config(shadows = CreateNewPoiActivityTest.GeocoderAtMgRoad.class)
    public void panIsNotHeldUpByTheAddressLookup() {
        ReachabilityActivity alert = Robolectric.buildActivity(ReachabilityActivity.class).setup().get();
        TextView address = alert.findViewById(R.id.txtReachabilityGoogleAddress);
        // The latch holds back the shadowed geocoder's answer until it is counted down, so the
        // screen can be inspected while the lookup is still pending.
        CreateNewPoiActivityTest.GeocoderAtMgRoad.slowAnswer = new CountDownLatch(1);
        try {
            mapOf(alert).performCameraGesture(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(12.9716, 77.5946), 15, 0, 0)));
            settle(200);
            // The address is still blank even though the map has already taken the move.
            assertEquals("the screen waited for the address", "", address.getText().toString());
            CreateNewPoiActivityTest.GeocoderAtMgRoad.slowAnswer.countDown();
            waitFor("the address", 5000, () -> "MG Road, Bengaluru".equals(address.getText().toString()));
        } finally {
            // Reset in finally, so that a failed assertion does not leave a latch for the next
            // test that uses this shadow.
            CreateNewPoiActivityTest.GeocoderAtMgRoad.slowAnswer = null;
        }
    }

    /** Without the location permission the user can still switch between a new place and a geofence. */
    @Test
    public void newPlaceCanBeChosenWithoutLocationPermission() {
        // Both fine and coarse location are denied before the screen is created.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ReachabilityActivity alert = Robolectric.buildActivity(ReachabilityActivity.class).setup().get();
        tap(alert.findViewById(R.id.toggleExistingGeofence));
        tap(alert.findViewById(R.id.toggleNewLocation));
        // The new-place layout shows again after switching to geofence and back.
        assertEquals(View.VISIBLE, alert.findViewById(R.id.layoutNewLocation).getVisibility());
    }

    // ---- the user's steps ----

    private ReachabilityActivity openFromSettings() {
        logIn();
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class).setup().get();
        // Drops every intent started so far, so the one read after the tap is the alert screen's
        // intent.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }
        tap(settings.findViewById(R.id.layout_alertConfig));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ReachabilityActivity.class.getName(), started.getComponent().getClassName());
        ReachabilityActivity alert = Robolectric.buildActivity(ReachabilityActivity.class, started).setup().get();
        settle(200);
        return alert;
    }

    /**
     * Matches by String.valueOf of each adapter item, so an item's toString must equal the shown
     * name. The click is given a freshly built row view, and the on-screen label must update
     * before the method returns.
     */
    private void pickVehicle(ReachabilityActivity alert, String name) {
        tap(alert.findViewById(R.id.txtSelectVehicle));
        ListView vehicles = shownDialogWith(R.id.list_searchVehicleDialog).findViewById(R.id.list_searchVehicleDialog);
        for (int i = 0; i < vehicles.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(vehicles.getAdapter().getItem(i)))) {
                vehicles.performItemClick(vehicles.getAdapter().getView(i, null, vehicles), i, i);
                assertEquals(name, ((TextView) alert.findViewById(R.id.txtSelectVehicle)).getText().toString());
                return;
            }
        }
        throw new AssertionError("no vehicle " + name + " to pick");
    }

    /**
     * Taps the from day and then the to day on the calendar, sets the time picker, and confirms. A
     * day the calendar does not offer yields null, and tap then fails on it.
     */
    private void pickDays(ReachabilityActivity alert, LocalDate from, LocalDate to, int hour, int minute) {
        tap(alert.findViewById(R.id.txtSelectDateAndTime));
        Dialog picker = shownDialogWith(R.id.calendarView);
        MaterialCalendarView calendar = picker.findViewById(R.id.calendarView);
        tap(enabledDay(calendar, from));
        tap(enabledDay(calendar, to));
        TimePicker time = picker.findViewById(R.id.timePicker_playbackStart);
        time.setHour(hour);
        time.setMinute(minute);
        tap(picker.findViewById(R.id.text_confirmDate));
    }

    /**
     * Polls up to 2 s for the map callback instead of idling the looper only once.
     */
    private GoogleMap mapOf(ReachabilityActivity alert) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) alert.getSupportFragmentManager().findFragmentById(R.id.mapReachability)).getMapAsync(m -> map[0] = m);
        waitFor("the map", 2000, () -> map[0] != null);
        return map[0];
    }

    // ---- helpers ----

    /** A user's tap; butterknife takes the next click only after the main looper ran. */
    private void tap(View view) {
        // A missing view, such as a day that enabledDay refused, fails here with a clear assertion
        // instead of a NullPointerException.
        assertNotNull(view);
        view.performClick();
        settle(100);
    }
}
