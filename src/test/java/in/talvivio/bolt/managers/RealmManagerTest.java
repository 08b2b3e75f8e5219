/*
 * Stores seven devices and eight positions, parsed from server-format JSON, and checks the state
 * filters, branch filter, dashboard counts and expiry lists against them. Each device differs from
 * the others by one trait: a fresh fix with speed, ignition on at zero speed, ignition off, a
 * half-hour-old fix, a past expiry, a two-day-old fix, or the disabled flag. That lets each
 * expected id set be traced to those traits. All times are offsets from NOW, which is read once
 * when the class loads.
 */
package in.talvivio.bolt.managers;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.boltPojos.TrackerData;

/**
 * The vehicle-state, branch, dashboard and subscription answers the map, the vehicle list, the
 * dashboard and the expiry checks rest on, from devices and positions stored as the app stores the
 * tracking server's answers.
 */
public class RealmManagerTest extends BoltTestCase {

    /**
     * All fix and expiry times are offsets from this single reading, so ages such as "one minute
     * old" hold when the checks run.
     */
    private static final long NOW = System.currentTimeMillis();
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Test
    public void vehicleStatesBranchesDashboardCountsAndExpiryFollowTheStoredDevices() {
        RealmManager realm = RealmManager.getInstance();
        // Device 3 expires three days ahead and device 5 a day ago, which drive the two expiry
        // lists; device 7 is the only disabled one.
        realm.saveDevices(devices(
                device(1, "Moving", NOW + 300 * DAY, false),
                device(2, "Idling", NOW + 300 * DAY, false),
                device(3, "Parked", NOW + 3 * DAY, false),
                device(4, "Silent", NOW + 300 * DAY, false),
                device(5, "Expired", NOW - DAY, false),
                device(6, "Old", NOW + 300 * DAY, false),
                device(7, "Disabled", NOW + 300 * DAY, true)), 1, true, null);
        // Device 2 has two fixes, five and two minutes old, both with ignition on and zero speed.
        realm.savePositions(positions(
                position(1, NOW - MINUTE, 30, true),
                position(2, NOW - 5 * MINUTE, 0, true),
                position(2, NOW - 2 * MINUTE, 0, true),
                position(3, NOW - 2 * MINUTE, 0, false),
                position(4, NOW - 30 * MINUTE, 0, true),
                position(5, NOW - MINUTE, 20, true),
                position(6, NOW - 2 * DAY, 0, false),
                position(7, NOW - MINUTE, 0, false)), 1);

        ArrayList<TrackerData> all = realm.getAllData();
        assertEquals(7, all.size());
        ArrayList<Integer> none = new ArrayList<>();
        // State 1 with an empty id list returns all seven devices.
        assertEquals(ids(1, 2, 3, 4, 5, 6, 7), ids(realm.getFilteredDataFromVehicleState(all, 1, none)));
        // State 2 yields devices 1 and 2, whose latest fixes have ignition on and are at most two
        // minutes old.
        assertEquals(ids(1, 2), ids(realm.getFilteredDataFromVehicleState(all, 2, none)));
        assertEquals(ids(3), ids(realm.getFilteredDataFromVehicleState(all, 3, none)));
        assertEquals(ids(6), ids(realm.getFilteredDataFromVehicleState(all, 4, none)));
        // State 5 yields device 4 (half-hour-old fix), device 5 (expired) and device 7 (disabled).
        assertEquals(ids(4, 5, 7), ids(realm.getFilteredDataFromVehicleState(all, 5, none)));
        // The third argument narrows the result: state 2 gives {1, 2}, and its overlap with {2, 3}
        // leaves only 2.
        assertEquals(ids(2), ids(realm.getFilteredDataFromVehicleState(all, 2, new ArrayList<>(Arrays.asList(2, 3)))));

        ArrayList<String> branch = new ArrayList<>(Arrays.asList("1", "3", "6"));
        // Branch filtering takes device ids as strings and returns exactly those devices.
        assertEquals(ids(1, 3, 6), ids(realm.getBranchFilteredData(branch)));

        // deactivated, active, inactive, offline, idle
        ArrayList<String> noBranch = new ArrayList<>();
        assertEquals(Arrays.asList(3, 2, 1, 1, 1), realm.getDashboardData(noBranch, noBranch, true));
        // Where deactivated is not shown, silent vehicles count by ignition and expired ones as offline.
        assertEquals(Arrays.asList(0, 3, 2, 2, 1), realm.getDashboardData(noBranch, noBranch, false));
        // With a branch list covering devices 1, 3 and 6, one device each counts as active,
        // inactive and offline, and none as deactivated or idle.
        assertEquals(Arrays.asList(0, 1, 1, 1, 0), realm.getDashboardData(new ArrayList<>(Collections.singletonList("branch")), branch, true));

        // Only device 5's expiry is in the past.
        assertEquals(Collections.singleton("5"), realm.getVehicleSubscriptionExpiryDetails().keySet());
        // Only device 3 expires soon; devices three hundred days out do not count.
        assertEquals(Collections.singleton("3"), realm.getVehicleSubscriptionAboutToExpire().keySet());
        // The plain device list leaves out disabled device 7 but keeps expired device 5.
        assertEquals(ids(1, 2, 3, 4, 5, 6), realm.getDeviceArrayList().stream().map(DevicesResponse::getId).sorted().collect(Collectors.toList()));
        assertEquals(7, realm.getDeviceArrayListWithExpired().size());
    }

    // ---- the tracking server's answers ----

    private static List<DevicesResponse> devices(String... json) {
        // Joins the objects into one JSON array; the TypeToken keeps the generic element type so
        // Gson builds DevicesResponse objects.
        return new Gson().fromJson("[" + String.join(",", json) + "]", new TypeToken<List<DevicesResponse>>() {
        }.getType());
    }

    private static List<PositionResponse> positions(String... json) {
        return new Gson().fromJson("[" + String.join(",", json) + "]", new TypeToken<List<PositionResponse>>() {
        }.getType());
    }

    private static String device(int id, String name, long expiry, boolean disabled) {
        // The id is appended to a fixed prefix so each device gets its own uniqueId.
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"uniqueId\":\"86209505000000" + id + "\",\"status\":\"online\","
                + "\"disabled\":" + disabled + ",\"groupId\":0,\"phone\":\"\",\"model\":\"GT06\",\"category\":\"car\","
                + "\"geofenceIds\":[],\"attributes\":{},\"expirationTime\":\"" + time(expiry) + "\"}";
    }

    private static String position(int deviceId, long fix, double speed, boolean ignition) {
        // Every fix sits at the same coordinates, so only time, speed and ignition set a device
        // apart.
        return "{\"deviceId\":" + deviceId + ",\"protocol\":\"gt06\",\"fixTime\":\"" + time(fix) + "\",\"valid\":true,"
                + "\"latitude\":12.97,\"longitude\":77.59,\"speed\":" + speed + ",\"course\":0,"
                + "\"attributes\":{\"ignition\":" + ignition + ",\"totalDistance\":1000}}";
    }

    private static String time(long millis) {
        // Millisecond precision with a numeric offset, in UTC, so for example 0 ms formats as
        // 1970-01-01T00:00:00.000+0000.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
        return format.format(millis);
    }

    private static List<Integer> ids(int... ids) {
        return Arrays.stream(ids).boxed().collect(Collectors.toList());
    }

    private static List<Integer> ids(List<TrackerData> trackers) {
        // Sorting makes the comparison independent of the order in which RealmManager returns
        // trackers.
        return trackers.stream().map(TrackerData::getDeviceid).sorted().collect(Collectors.toList());
    }
}
