/*
 * Covers the map tab of the main screen against a test backend. Each test logs in, waits with
 * shownMap until the vehicles' markers are drawn, then taps markers, sheet buttons, list rows or
 * floating-menu buttons and checks the map's markers, lines, camera and layers, along with
 * dialogs, toasts and started intents. New positions are pushed through the backend during a test,
 * so many checks poll with waitFor instead of asserting at once. The helpers find things by what
 * is visible: markers by title, list rows by vehicle name, menu buttons by title in whichever menu
 * is shown, and lines by their last point. The main looper is idled after each tap so posted work
 * finishes before the next step.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.MarkerActivity;

public class BoltMapFragmentTest extends BoltTestCase {

    // ---- jobs ----

    @Test
    public void mapShowsEveryVehicleAndMovesItWithLivePositions() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        // These coordinates are the ones the backend's data holds for each vehicle; Watch 4 is
        // only checked to exist.
        assertEquals(new LatLng(12.945, 77.61), marker(map, "Car 1").getPosition());
        assertEquals(new LatLng(13.045, 77.6), marker(map, "Truck 2").getPosition());
        assertEquals(new LatLng(12.95, 77.58), marker(map, "Bike 3").getPosition());
        assertNotNull(marker(map, "Watch 4"));

        backend.addPosition(1, 12.95, 77.60, 20, true);
        waitFor("Car 1 to move", 10000, () -> near(marker(map, "Car 1").getPosition(), new LatLng(12.95, 77.60)));
        // Truck 2 staying put shows that the live update moved only the device it was sent for.
        assertEquals(new LatLng(13.045, 77.6), marker(map, "Truck 2").getPosition());
    }

    @Test
    public void tappingAVehicleInTheListFollowsItOnTheMap() {
        BoltMainActivity main = logInToMain().get();
        shownMap(main);
        tap(main, R.id.layout_vehicles);
        waitFor("the vehicle list", 10000, () -> row(main, "Truck 2") != null);
        row(main, "Truck 2").performClick();

        // After a row is chosen, the map shows that vehicle alone, so the wait requires exactly
        // one marker and that it is Truck 2.
        waitFor("the map of Truck 2", 10000, () -> map(main) != null && map(main).getMarkers().size() == 1
                && marker(map(main), "Truck 2") != null);
        GoogleMap map = map(main);
        waitFor("the camera on Truck 2", 5000, () -> near(map.getCameraPosition().target, new LatLng(13.045, 77.6)));
        assertEquals(16f, map.getCameraPosition().zoom, 0.01);

        backend.addPosition(2, 13.05, 77.61, 10, true);
        // Following is proven by both the marker and the camera target reaching the new point.
        waitFor("Truck 2 and the camera to move", 10000, () -> near(marker(map, "Truck 2").getPosition(), new LatLng(13.05, 77.61))
                && near(map.getCameraPosition().target, new LatLng(13.05, 77.61)));
    }

    @Test
    public void tappingAMarkerOpensTheSheetWithAddressSpeedAndTodaysTripStats() {
        // Worked numbers: 4500 m shows as 4.5Km, the helper's 600000 ms duration as 0hr 10min, and
        // 30 knots × 1.852 = 55.56 km/h as 55.6kmph.
        tripToday(1, 4500, 30);
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        tapMarker(map, "Car 1");

        View sheet = main.findViewById(R.id.bottom_sheet);
        waitFor("today's trip", 10000, () -> texts(sheet).contains("4.5Km") && texts(sheet).contains("0hr 10min"));
        // The top speed sits on the next page of the sheet, so the test pages forward before
        // checking it.
        tap(main, R.id.img_nextItemSheet);
        waitFor("today's top speed", 5000, () -> texts(sheet).contains("55.6kmph"));
        assertEquals("Koramangala, Bengaluru", ((TextView) main.findViewById(R.id.txt_address)).getText().toString());
        assertEquals("44.45", ((TextView) main.findViewById(R.id.txt_speed_value)).getText().toString());
        assertEquals("1", backend.lastRequest("getBottomSheetItems").query("deviceId"));
    }

    @Test
    public void callingTheDriverDialsTheDriversNumber() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        tapMarker(map, "Car 1");
        tap(main, R.id.layout_sheetCall);

        // The dialog is picked by its contents, namely the driver's name among its texts.
        View driverRow = shownDialog("the driver dialog", dialog -> texts(dialog.getWindow().getDecorView()).contains("Ravi Kumar"))
                .findViewById(R.id.layout_callDriverMain);
        driverRow.performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15555550123", call.getData().toString());
    }

    @Test
    public void tripPathDrawsTodaysIgnitionOnPositions() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = openCarAfterParkingAndMoving(main);
        tap(main, R.id.btn_tripPathBottomSheet);

        waitFor("the trip path", 10000, () -> path(map, MOVING) != null);
        List<LatLng> points = path(map, MOVING).getPoints();
        // The trip path ends at MOVING but must leave out PARKED, the position recorded with the
        // ignition off.
        assertFalse(points.contains(PARKED));
        assertEquals("1", backend.lastRequest("getDevicePath").query("deviceId"));
    }

    @Test
    public void dailyPathDrawsAllOfTodaysPositions() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = openCarAfterParkingAndMoving(main);
        tap(main, R.id.btn_dailyPathBottomSheet);

        waitFor("the daily path", 10000, () -> path(map, MOVING) != null);
        // The daily path, unlike the trip path, keeps the ignition-off PARKED point.
        assertTrue(path(map, MOVING).getPoints().contains(PARKED));
        assertEquals("1", backend.lastRequest("getDevicePathDaily").query("deviceId"));
    }

    @Test
    public void trailFollowsLivePositionsUntilHidden() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        tapFab(main, "Show Trail");
        LatLng first = new LatLng(12.95, 77.60), second = new LatLng(12.955, 77.595);
        backend.addPosition(1, first.latitude, first.longitude, 20, true);
        waitFor("Car 1 to move", 10000, () -> near(marker(map, "Car 1").getPosition(), first));
        backend.addPosition(1, second.latitude, second.longitude, 20, true);

        waitFor("the trail", 10000, () -> path(map, second) != null);
        List<LatLng> trail = path(map, second).getPoints();
        // Only the last two points are compared, in order, because the trail may begin with
        // earlier positions.
        assertEquals(Arrays.asList(first, second), trail.subList(trail.size() - 2, trail.size()));
        tapFab(main, "Hide Trail");
        // Hiding the trail removes the line from the map.
        assertNull(path(map, second));
    }

    @Test
    public void mapLayersSwitchTrafficSatelliteAndPois() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        tapFab(main, "Traffic");
        assertTrue(map.isTrafficEnabled());
        tapFab(main, "Satellite map");
        // The satellite choice maps to the hybrid map type.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        tapFab(main, "Normal map");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        tapFab(main, "Show POI");
        // These checks read map(main) anew rather than reusing map.
        waitFor("the POIs", 5000, () -> map(main) != null && marker(map(main), "POI: Head office") != null);
        assertEquals(new LatLng(12.9611, 77.6387), marker(map(main), "POI: Service centre").getPosition());
    }

    @Test
    public void nearestVehicleIsTheOneClosestToThePhone() {
        BoltMainActivity main = logInToMain().get();
        shownMap(main);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(13.04, 77.60));
        tapFab(main, "Nearby vehicle");

        String message = shadowOf(shownAlert("Nearest vehicle")).getMessage().toString();
        assertTrue(message, message.startsWith("Nearest vehicle is: Truck 2.") && message.contains("You're 0.6 km's away"));
    }

    @Test
    public void lbsLocationOfAWatchIsMarkedFromItsCellTowers() {
        BoltMainActivity main = logInToMain().get();
        shownMap(main);
        tap(main, R.id.layout_vehicles);
        waitFor("the vehicle list", 10000, () -> row(main, "Watch 4") != null);
        row(main, "Watch 4").performClick();
        // Choosing Watch 4 from the list leaves a single marker on the map.
        waitFor("the map of Watch 4", 10000, () -> map(main) != null && map(main).getMarkers().size() == 1);
        GoogleMap map = map(main);
        settle(300);

        tapFab(main, "LBS Location");
        waitFor("the LBS marker", 10000, () -> marker(map, "LBS Location") != null);
        assertEquals(new LatLng(12.9611, 77.6387), marker(map, "LBS Location").getPosition());
        assertEquals("LBS location successfully set", ShadowToast.getTextOfLatestToast());
        assertEquals("4", backend.lastRequest("getNetworkDetails").query("deviceId"));
    }

    @Test
    public void switchButtonsToggleTheFirstTabBetweenMapAndList() {
        BoltMainActivity main = logInToMain().get();
        shownMap(main);
        tap(main, R.id.btnSwitchFragMultiple);
        waitFor("the vehicle list", 10000, () -> row(main, "Car 1") != null);
        // Switching to the list hides the map fragment but does not remove it.
        assertFalse(mapFragment(main).isVisible());

        tap(main, R.id.switchHeader);
        waitFor("the map again", 10000, () -> mapFragment(main).isVisible() && map(main) != null && marker(map(main), "Car 1") != null);
        // Switching back removes the list view, so it is no longer found.
        assertNull(main.findViewById(R.id.list_vehicles));
    }

    // ---- rules ----

    @Test
    public void photoMarkerNeedsARecentFixAndThePhoneNearTheVehicle() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        ShadowLocationManager location = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        tapMarker(map, "Truck 2");
        tap(main, R.id.btn_uploadImgBottomSheet);
        // Truck 2 is refused before any phone location has been set.
        shownAlert("Feature Unavailable");

        tapMarker(map, "Car 1");
        // Worked case: the phone at latitude 12.955 is 0.01° (about 1.1 km) from Car 1 at 12.945,
        // which is refused; the next step at 12.946 is 0.001° (about 111 m) away and is allowed.
        location.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(12.955, 77.61));
        tap(main, R.id.btn_uploadImgBottomSheet);
        shownAlert("You're too far from the vehicle");

        location.setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location(12.946, 77.61));
        tap(main, R.id.btn_uploadImgBottomSheet);
        shownAlert("Add Photos").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's work, which starts MarkerActivity, run before the
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(MarkerActivity.class.getName(), photos.getComponent().getClassName());
        // The device latitude is Car 1's 12.945 and the user latitude is the phone's 12.946.
        assertEquals(12.945, photos.getDoubleExtra("device_latitude", 0), 1e-9);
        assertEquals(12.946, photos.getDoubleExtra("user_latitude", 0), 1e-9);
    }

    @Test
    public void pathsAreRefusedWithoutDataAndBlockTheTrailWhileShown() {
        BoltMainActivity main = logInToMain().get();
        GoogleMap map = shownMap(main);
        tapMarker(map, "Truck 2");
        tap(main, R.id.btn_tripPathBottomSheet);
        // Truck 2 has no path data, so the test polls for the refusal toast.
        waitFor("the answer for Truck 2", 10000, () -> "Path not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(map.getPolylines().isEmpty());

        tapMarker(map, "Car 1");
        tap(main, R.id.btn_tripPathBottomSheet);
        LatLng car = marker(map, "Car 1").getPosition();
        waitFor("the trip path", 10000, () -> path(map, car) != null);
        tapFab(main, "Show Trail");
        assertEquals("Trail is not available while the trip path is shown", ShadowToast.getTextOfLatestToast());
        // The Show Trail button is still offered, which shows the trail was not switched on.
        assertNotNull("the trail stayed off", fab(main, "Show Trail"));

        tapMarker(map, "Car 1");
        tap(main, R.id.btn_tripPathBottomSheet);
        // Tapping the trip-path button again for the same vehicle clears the lines.
        assertTrue(map.getPolylines().isEmpty());
    }

    // ---- helpers ----

    /** Adds a trip of the vehicle that starts now (so it is today's), replacing its other trips. */
    private void tripToday(int deviceId, double metres, double maxSpeedKnots) {
        // The pattern's Z writes the offset as +0000, so the trip's start and end are now in UTC.
        String now = OffsetDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ"));
        synchronized (backend) {
            JsonArray trips = backend.store().getAsJsonArray("trips");
            // Walks backward so removing an entry does not shift the indices still to be visited.
            for (int i = trips.size() - 1; i >= 0; i--) {
                if (trips.get(i).getAsJsonObject().get("deviceId").getAsInt() == deviceId) trips.remove(i);
            }
            JsonObject trip = new JsonObject();
            trip.addProperty("deviceId", deviceId);
            trip.addProperty("startPositionId", 8);
            trip.addProperty("endPositionId", 8);
            trip.addProperty("startTime", now);
            trip.addProperty("endTime", now);
            trip.addProperty("distance", metres);
            // 600000 ms is the 10 minutes the sheet shows.
            trip.addProperty("duration", 600000);
            trip.addProperty("averageSpeed", 10);
            trip.addProperty("maxSpeed", maxSpeedKnots);
            trips.add(trip);
        }
    }

    private BoltMapFragment mapFragment(BoltMainActivity main) {
        return (BoltMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
    }

    /** The map the map tab shows now, or null while it has none. */
    private GoogleMap map(BoltMainActivity main) {
        BoltMapFragment fragment = mapFragment(main);
        // Returns null while the tab has no view, for example after switching to the list.
        if (fragment == null || fragment.getView() == null) return null;
        SupportMapFragment mapFragment = (SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map1);
        GoogleMap[] map = new GoogleMap[1];
        if (mapFragment != null && mapFragment.getView() != null) {
            mapFragment.getMapAsync(ready -> map[0] = ready);
            // Idling runs the async callback so map[0] is set before returning; if the map is not
            // ready yet the result stays null.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return map[0];
    }

    /** Where Car 1 parks (ignition off) and then drives to (ignition on), after the data file's positions. */
    private static final LatLng PARKED = new LatLng(12.952, 77.605), MOVING = new LatLng(12.956, 77.603);

    /** Car 1 parks, then moves with its ignition on; waits until the map shows it there and taps it. */
    private GoogleMap openCarAfterParkingAndMoving(BoltMainActivity main) {
        GoogleMap map = shownMap(main);
        backend.addPosition(1, PARKED.latitude, PARKED.longitude, 0, false);
        backend.addPosition(1, MOVING.latitude, MOVING.longitude, 20, true);
        waitFor("Car 1 to move", 10000, () -> near(marker(map, "Car 1").getPosition(), MOVING));
        tapMarker(map, "Car 1");
        return map;
    }

    /** Waits until the map tab shows the account's four vehicles. */
    private GoogleMap shownMap(BoltMainActivity main) {
        // Only Watch 4 and Car 1 are checked, as the sign that the markers are drawn.
        waitFor("the vehicles on the map", 15000, () -> map(main) != null && marker(map(main), "Watch 4") != null
                && marker(map(main), "Car 1") != null);
        settle(300);
        return map(main);
    }

    /**
     * Taps the marker and lets the sheet it opens finish sliding up before the server answers (the
     * backend waits while the test holds it), as answers take longer than that on a phone.
     */
    private void tapMarker(GoogleMap map, String title) {
        synchronized (backend) {
            map.performMarkerClick(marker(map, title));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Matches the title exactly and returns the first match, or null when no marker has that
     * title.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

    /** The row of the vehicle list that names the vehicle. */
    private static View row(BoltMainActivity main, String name) {
        RecyclerView list = main.findViewById(R.id.list_vehicles);
        if (list == null) return null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView vehicleName = list.getChildAt(i).findViewById(R.id.text_vehicleName);
            // Returns the name's TextView itself, which the tests then click as the row.
            if (vehicleName != null && name.equals(vehicleName.getText().toString())) return vehicleName;
        }
        return null;
    }

    /** Taps the view, then lets the main thread run (a tapped button takes no second tap before that). */
    private static void tap(BoltMainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button with the title of the floating menu that is shown, opening the menu; null if it has none. */
    private static View fab(BoltMainActivity main, String title) {
        // The multi-vehicle and single-vehicle menus are tried in turn, and any menu that is not
        // visible is skipped.
        for (int id : new int[]{R.id.multiple_actionsMainMapMultipleVehicle, R.id.multiple_actionsMainMapSingleVehicle}) {
            FloatingActionsMenu menu = main.findViewById(id);
            if (menu.getVisibility() != View.VISIBLE) continue;
            // expand() opens the menu directly, without a tap.
            menu.expand();
            for (int i = 0; i < menu.getChildCount(); i++) {
                View child = menu.getChildAt(i);
                if (child instanceof FloatingActionButton && title.equals(((FloatingActionButton) child).getTitle())
                        && child.getVisibility() == View.VISIBLE) {
                    return child;
                }
            }
        }
        return null;
    }

    private static void tapFab(BoltMainActivity main, String title) {
        View button = fab(main, title);
        if (button == null) throw new AssertionError("no button " + title);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The blue line on the map that ends at the point (a path or a trail), or null. */
    private static Polyline path(GoogleMap map, LatLng end) {
        for (Polyline line : map.getPolylines()) {
            List<LatLng> points = line.getPoints();
            // A line is matched only by its last point, and the first such line wins.
            if (!points.isEmpty() && end.equals(points.get(points.size() - 1))) return line;
        }
        return null;
    }

    /** Whether the points are the same to about a centimetre (an animated marker ends a rounding off its goal). */
    private static boolean near(LatLng point, LatLng goal) {
        // 1e-7 degrees of latitude is about 1.1 cm.
        return Math.abs(point.latitude - goal.latitude) < 1e-7 && Math.abs(point.longitude - goal.longitude) < 1e-7;
    }

    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamping the current time gives the fix the present time.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The texts of the visible text views under the view. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible is skipped together with all its children, whether it is GONE
        // or INVISIBLE.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
