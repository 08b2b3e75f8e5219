/*
 * Checks address resolution for the vehicle list. After a full login brings the user's geofences,
 * the service gets two points directly. Its answers are gathered from the default EventBus into
 * Addresses, keyed by device id. A point inside a geofence must get the geofence's name, and no
 * reverse-geocode request may carry its latitude; the other point gets the backend's address.
 */
package in.talvivio.bolt.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.eventBus.DeviceListAddressEvent;

public class DeviceListAddressServiceTest extends BoltTestCase {

    /** What the vehicle list hears: device id to address. */
    public static class Addresses {
        /**
         * LinkedHashMap keeps answers in arrival order, and a repeated id overwrites the earlier
         * address.
         */
        final Map<String, String> byId = new LinkedHashMap<>();

        @Subscribe
        public void onEvent(DeviceListAddressEvent event) {
            byId.put(event.getId(), event.getStartAddress());
        }
    }

    private final Addresses addresses = new Addresses();

    @After
    public void stopListening() {
        // Unregistering after every test keeps this subscriber from receiving events raised later
        // on the shared default bus.
        EventBus.getDefault().unregister(addresses);
    }

    @Test
    public void vehicleInAGeofenceGetsItsNameOthersTheServersAddress() {
        completeLogin(); // brings the user's geofences
        // Registered only after login, so only events from the service call below are collected.
        EventBus.getDefault().register(addresses);

        ArrayList<AddressPojo> list = new ArrayList<>();
        list.add(point("1", 12.9716, 77.5946)); // inside geofence "Office"
        list.add(point("3", 12.9352, 77.6245)); // Koramangala, no geofence
        Intent intent = new Intent(app, DeviceListAddressService.class).putParcelableArrayListExtra("address", list);
        DeviceListAddressService service = Robolectric.buildIntentService(DeviceListAddressService.class, intent).create().get();
        // onHandleIntent runs directly on the test thread rather than through the service's own
        // worker.
        service.onHandleIntent(intent);

        // Answers may arrive asynchronously, so the test waits until both ids are present.
        waitFor("both addresses", 10000, () -> addresses.byId.size() == 2);
        assertEquals("Office", addresses.byId.get("1"));
        assertEquals("Koramangala, Bengaluru", addresses.byId.get("3"));
        // The geofenced point must be named without any reverse-geocode request whose body
        // contains its latitude.
        assertFalse(backend.requests().stream().anyMatch(r -> r.key.equals("reverseGeocode") && r.body.contains("12.9716")));
    }

    private static AddressPojo point(String id, double latitude, double longitude) {
        AddressPojo pojo = new AddressPojo();
        pojo.setId(id);
        pojo.setStartLat(latitude);
        pojo.setStartLon(longitude);
        return pojo;
    }
}
