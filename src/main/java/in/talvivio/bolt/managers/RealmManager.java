/*
 * Keeps the app's server data in the default Realm as a process-wide singleton cache. Most values
 * are turned into JSON and stored as generic rows keyed by table and id, while a few types also
 * get their own Realm models so they can be sorted or queried by field. Every write opens a Realm,
 * runs one transaction and closes it again. Device and position updates are merged into the stored
 * tracker records, and listeners are told through the event bus only after the transaction
 * commits. Dashboard queries work out each vehicle's state from the tracker's fix time, its
 * ignition, and the subscription expiry read from the stored device JSON.
 */
package in.talvivio.bolt.managers;

import android.location.Location;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.talvivio.bolt.CommonMethods;
import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadRequestPojo;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.FuelDetailsResponsePojo;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.KeylessIgnitionStatePojo;
import in.talvivio.bolt.boltPojos.LastIgnitionTimePojo;
import in.talvivio.bolt.boltPojos.MarkerImageDataPojo;
import in.talvivio.bolt.boltPojos.MarkerImagePojo;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.boltPojos.ParkingModeResponsePojo;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.boltPojos.SubuserDetails;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.interfaces.BoltGeofenceDelegate;
import in.talvivio.bolt.interfaces.MarkerSavedDelegate;
import in.talvivio.bolt.realmModels.DevicesRealm;
import in.talvivio.bolt.realmModels.DistanceReportRealmModel;
import in.talvivio.bolt.realmModels.GeofenceRealm;
import in.talvivio.bolt.realmModels.RealmKeylessIgnitionStateModel;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The local cache of the app, kept in Realm.
 *
 * Distance reports and keyless-ignition states use their realm models, devices and geofences also
 * get a DevicesRealm / GeofenceRealm row. Everything else (trackers, devices, geofences, POIs,
 * fuel entries, markers, load/unload records, parking data, ignition times, sub users, payment
 * rates and promotions) is a Gson JSON copy of its pojo in an {@link Entry} row, keyed by table
 * and id. Reads give detached copies, so callers may change them freely. Subscription expiry is
 * read from the stored devices.
 *
 * Trackers are the devices joined with their latest positions. From a position's attributes
 * "ignition", "batteryLevel", "power", "charge", "temperature", "fuel", "door", "distance",
 * "totalDistance" and "steps" are read; a reading that is absent keeps the previous value.
 */
public class RealmManager {

    /**
     * One cached value: the Gson JSON of a pojo under "table:id".
     */
    public static class Entry extends RealmObject {
        /**
         * Holds the composite "table:id" key, for example "tracker:5". Because copyToRealmOrUpdate
         * matches on this key, a second put with the same table and id replaces the first row
         * instead of adding another.
         */
        @PrimaryKey
        private String key;
        /**
         * Stored separately so that all() and clear() can select a whole table with an equality
         * query, without parsing the key.
         */
        private String table;
        /**
         * Gson output of the stored object. Reads turn it back into whichever class the caller
         * passes in, so the class used to read must match the one that was written.
         */
        private String json;

        /**
         * Realm needs a public no-argument constructor to build managed instances.
         */
        public Entry() {
        }

        /**
         * String.valueOf is applied to ids before this point, so the int 5 and the string "5"
         * produce the same key.
         */
        Entry(String table, String id, String json) {
            this.key = table + ":" + id;
            this.table = table;
            this.json = json;
        }
    }

    /**
     * Called with the row position once a tracker's address is stored.
     */
    public interface AddressUpdateDelegate {
        /**
         * The position is the caller's own row index, handed back unchanged by
         * updateTrackerAddress.
         */
        void addressUpdated(int position);
    }

    /**
     * Called once a keyless-ignition state is stored (false if it could not be).
     */
    public interface KeylessStateDelegate {
        /**
         * Receives false only when the Realm write threw a RuntimeException.
         */
        void stateUpdated(boolean success);
    }

    /**
     * A load/unload record with its sending status.
     */
    private static class LoadUnloadRecord {
        /**
         * Kept as the record's JSON under LOAD_UNLOAD, keyed by the request's unique id.
         */
        BoltLoadUnloadRequestPojo request;
        /**
         * Holds one of NOT_SENT, IN_PROGRESS or DONE, and is persisted as a plain number.
         */
        int status;
        /**
         * Stays null until updateInsertRowIdForLoadingData sets it.
         */
        String insertId;
    }

    /**
     * Keyed by receivedAt in milliseconds, so two promotions saved in the same millisecond share
     * one row.
     */
    private static class Promotion {
        String title;
        String description;
        String imagePath;
        long receivedAt;
    }

    /**
     * These names are the key prefixes of stored rows. Renaming one leaves the rows already stored
     * under the old name out of every lookup.
     */
    private static final String TRACKERS = "tracker";
    private static final String DEVICES = "device";
    private static final String GEOFENCES = "geofence";
    private static final String POIS = "poi";
    private static final String FUEL = "fuel";
    private static final String MARKERS = "marker";
    private static final String LOAD_UNLOAD = "loadUnload";
    private static final String PARKING = "parking";
    private static final String IGNITION_TIMES = "ignitionTime";
    private static final String SUB_USERS = "subUser";
    private static final String PAYMENTS = "payment";
    private static final String PROMOTIONS = "promotion";

    /**
     * These numbers are written into stored JSON, so changing them changes the meaning of records
     * that already exist.
     */
    private static final int NOT_SENT = 0;
    private static final int IN_PROGRESS = 1;
    private static final int DONE = 2;

    /**
     * Vehicle states as the vehicle-state tabs number them (1 is "all").
     */
    static final int STATE_ACTIVE = 2;
    /**
     * Compared directly with the tab number the caller passes to getFilteredDataFromVehicleState.
     */
    static final int STATE_INACTIVE = 3;
    static final int STATE_OFFLINE = 4;
    static final int STATE_DEACTIVATED = 5;

    /**
     * 10 minutes, that is 600,000 ms. It is compared with the current time minus the tracker's
     * timeUnix.
     */
    private static final long DEACTIVATED_AFTER = TimeUnit.MINUTES.toMillis(10);
    /**
     * One day in seconds. vehicleState divides the elapsed milliseconds by 1000 before comparing
     * them with this value.
     */
    private static final long OFFLINE_AFTER_SECONDS = 86400;
    /**
     * 7 days, that is 604,800,000 ms, added to now to form the upper bound of the about-to-expire
     * window.
     */
    private static final long ABOUT_TO_EXPIRE_WITHIN = TimeUnit.DAYS.toMillis(7);

    private static RealmManager sInstance;
    private final Gson mGson = new Gson();

    private RealmManager() {
    }

    /**
     * Synchronized so that two threads making the first call together cannot create two instances.
     */
    public static synchronized RealmManager getInstance() {
        if (sInstance == null) {
            sInstance = new RealmManager();
        }
        return sInstance;
    }

    // ---- entry store ----

    private void write(Realm.Transaction transaction) {
        // try-with-resources closes the instance even when the transaction throws.
        // executeTransaction cancels the transaction on an exception and rethrows it, which is
        // what the catch blocks in saveMarkerData and updateKeylessIgnitionState rely on.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(transaction);
        }
    }

    /**
     * Must run inside a transaction on the given realm. The whole object is serialised again on
     * every call, so callers first read the current value, change it and then put it back.
     */
    private void put(Realm realm, String table, Object id, Object value) {
        realm.copyToRealmOrUpdate(new Entry(table, String.valueOf(id), mGson.toJson(value)));
    }

    /**
     * Returns null when no row exists. Otherwise it returns a new object decoded from JSON, which
     * is not tied to Realm and is not saved back if changed.
     */
    private <T> T get(String table, Object id, Class<T> type) {
        try (Realm realm = Realm.getDefaultInstance()) {
            Entry entry = realm.where(Entry.class).equalTo("key", table + ":" + id).findFirst();
            return entry == null ? null : mGson.fromJson(entry.json, type);
        }
    }

    /**
     * Returns an empty list when the table has no rows. The order is whatever Realm returns, not
     * sorted by id.
     */
    private <T> ArrayList<T> all(String table, Class<T> type) {
        ArrayList<T> values = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Entry entry : realm.where(Entry.class).equalTo("table", table).findAll()) {
                values.add(mGson.fromJson(entry.json, type));
            }
        }
        return values;
    }

    private void remove(Realm realm, String table, Object id) {
        // A key lookup finds at most one row, and deleting an empty result does nothing, so
        // removing an absent id is harmless.
        realm.where(Entry.class).equalTo("key", table + ":" + id).findAll().deleteAllFromRealm();
    }

    private void clear(Realm realm, String table) {
        realm.where(Entry.class).equalTo("table", table).findAll().deleteAllFromRealm();
    }

    /**
     * Realm.deleteAll empties every model class, including the device, geofence, distance and
     * keyless rows, not only the entry rows.
     */
    public void deleteAllRealm() {
        write(Realm::deleteAll);
    }

    // ---- devices and trackers ----

    /**
     * Stores the devices and their trackers, then posts SocketToTracker(changed ids, updateType)
     * and calls the delegate. With replaceAll, stored devices missing from the list are removed.
     */
    public void saveDevices(List<DevicesResponse> devices, int updateType, boolean replaceAll, AsyncDeligate delegate) {
        // Filled inside the transaction lambda and read only after write() returns, so the event
        // names just the ids whose changes were committed.
        ArrayList<Integer> changedIds = new ArrayList<>();
        write(realm -> {
            // Example: the store holds devices 1, 2 and 3 and the list holds 2 and 4. The device
            // and tracker rows of 1 and 3 are removed, every DevicesRealm row is dropped, and the
            // loop below writes 2 and 4 again.
            if (replaceAll) {
                ArrayList<Integer> keep = new ArrayList<>();
                for (DevicesResponse device : devices) keep.add(device.getId());
                // This must run before realm.delete below, because it reads the DevicesRealm rows
                // to find which ids are going away.
                for (DevicesRealm row : realm.where(DevicesRealm.class).findAll()) {
                    if (!keep.contains(row.getId())) {
                        remove(realm, DEVICES, row.getId());
                        remove(realm, TRACKERS, row.getId());
                    }
                }
                realm.delete(DevicesRealm.class);
            }
            for (DevicesResponse device : devices) {
                realm.copyToRealmOrUpdate(new DevicesRealm(device));
                put(realm, DEVICES, device.getId(), device);
                // The existing tracker is reused so that its position fields, such as coordinates,
                // odometer and idle time, survive a device refresh.
                TrackerData tracker = storedTracker(realm, device.getId());
                if (tracker == null) tracker = newTracker(device.getId());
                tracker.setName(device.getName());
                tracker.setImei(device.getUniqueId());
                tracker.setMobile(device.getPhone());
                // A null status is stored as an empty string.
                tracker.setStatus(device.getStatus() != null ? device.getStatus() : "");
                tracker.setDeactivated(device.isDisabled());
                // Categories are mapped to number codes by vehicleType(), and any category it does
                // not know becomes 0.
                tracker.setVehicleType(vehicleType(device.getCategory()));
                // When the device carries no geofence list, the tracker keeps the ids it had
                // before.
                if (device.getGeofenceIds() != null) tracker.setGeofenceIds(device.getGeofenceIds());
                put(realm, TRACKERS, device.getId(), tracker);
                changedIds.add(device.getId());
            }
        });
        // Posting only after the commit means subscribers that read the store straight away
        // already see the new rows.
        if (!changedIds.isEmpty()) {
            EventBus.getDefault().post(new SocketToTracker(changedIds, updateType, false));
        }
        // Runs on the calling thread after the commit. If the write throws, neither the event nor
        // the delegate happens.
        if (delegate != null) delegate.getResult();
    }

    /**
     * Moves each tracker to its new position, then posts SocketToTracker(changed ids, updateType,
     * position update).
     */
    public void savePositions(List<PositionResponse> positions, int updateType) {
        // When several positions for one device arrive, they are applied in list order so the last
        // one wins, but the id is reported only once.
        ArrayList<Integer> changedIds = new ArrayList<>();
        write(realm -> {
            for (PositionResponse position : positions) {
                TrackerData tracker = storedTracker(realm, position.getDeviceId());
                // A position can arrive before its device. In that case the tracker is created
                // without a name, and a later saveDevices fills it in.
                if (tracker == null) tracker = newTracker(position.getDeviceId());
                applyPosition(tracker, position);
                put(realm, TRACKERS, position.getDeviceId(), tracker);
                if (!changedIds.contains(position.getDeviceId())) changedIds.add(position.getDeviceId());
            }
        });
        if (!changedIds.isEmpty()) {
            // The flag is true here and false in saveDevices, so subscribers can tell position
            // updates from device updates.
            EventBus.getDefault().post(new SocketToTracker(changedIds, updateType, true));
        }
    }

    /**
     * Reads through the caller's open transaction realm, so an update sees any rows written
     * earlier in the same transaction.
     */
    private TrackerData storedTracker(Realm realm, int deviceId) {
        Entry entry = realm.where(Entry.class).equalTo("key", TRACKERS + ":" + deviceId).findFirst();
        return entry == null ? null : mGson.fromJson(entry.json, TrackerData.class);
    }

    /**
     * Starts with empty strings and power -1. The -1 stays until a position carries a numeric
     * "power" attribute.
     */
    private static TrackerData newTracker(int deviceId) {
        TrackerData tracker = new TrackerData();
        tracker.setDeviceid(deviceId);
        tracker.setName("");
        tracker.setProtocol("");
        tracker.setStatus("");
        tracker.setAddress("");
        tracker.setBatteryLevel("");
        tracker.setTemperature("");
        tracker.setFuel("");
        tracker.setPower(-1);
        tracker.setGeofenceIds(new ArrayList<>());
        return tracker;
    }

    private static void applyPosition(TrackerData tracker, PositionResponse position) {
        // Null attributes become an empty map, so every attribute check below fails and the
        // tracker keeps its previous readings.
        Map<String, Object> attributes = position.getAttributes() != null ? position.getAttributes() : Collections.emptyMap();
        // Captured before setTimeUnix overwrites it, because the day-change check below compares
        // the old fix time with the new one.
        long previousTime = tracker.getTimeUnix();
        long time = CommonMethods.convertTrackerTimeToUnix(position.getFixTime());

        tracker.setProtocol(position.getProtocol() != null ? position.getProtocol() : "");
        tracker.setValid(position.isValid());
        // LBS is set only when the fix is not valid and the position carries network data.
        tracker.setLBS(!position.isValid() && position.getNetwork() != null);
        tracker.setLatitude(position.getLatitude());
        tracker.setLongitude(position.getLongitude());
        tracker.setCourse((float) position.getCourse());
        tracker.setSpeed(position.getSpeed());
        tracker.setTimeUnix(time);
        // The address is replaced only when the position brings one, so an address set by
        // updateTrackerAddress survives positions that lack it.
        if (position.getAddress() != null) tracker.setAddress(position.getAddress());

        // The instanceof checks leave the old value in place when an attribute is missing or has
        // an unexpected type.
        if (attributes.get("ignition") instanceof Boolean) tracker.setIgnition((Boolean) attributes.get("ignition"));
        if (attributes.get("charge") instanceof Boolean) tracker.setCharging((Boolean) attributes.get("charge"));
        if (attributes.get("door") instanceof Boolean) tracker.setDoorState((Boolean) attributes.get("door"));
        if (attributes.get("power") instanceof Number) tracker.setPower(((Number) attributes.get("power")).doubleValue());
        if (attributes.get("steps") instanceof Number) tracker.setSteps(((Number) attributes.get("steps")).intValue());
        // containsKey is used here, so a key that is present but holds null sets the field to an
        // empty string through text().
        if (attributes.containsKey("batteryLevel")) tracker.setBatteryLevel(text(attributes.get("batteryLevel")));
        if (attributes.containsKey("temperature")) tracker.setTemperature(text(attributes.get("temperature")));
        if (attributes.containsKey("fuel")) tracker.setFuel(text(attributes.get("fuel")));
        // Unlike the other readings, distance is not carried over: a position without a numeric
        // "distance" resets it to 0.
        tracker.setDistance(attributes.get("distance") instanceof Number ? ((Number) attributes.get("distance")).doubleValue() : 0);

        // Captured before totalDistance is updated, so on a day change prevOdometer gets the last
        // reading of the previous day.
        double previousOdometer = tracker.getTotalDistance();
        if (attributes.get("totalDistance") instanceof Number) {
            tracker.setTotalDistance(((Number) attributes.get("totalDistance")).doubleValue());
        }
        // The odometer at the start of the day is the last one of the previous day.
        if (tracker.getPrevOdometer() == null || previousTime == 0) {
            tracker.setPrevOdometer(String.valueOf(tracker.getTotalDistance()));
        } else if (!BoltCommonMethods.isSameDay(previousTime, time)) {
            tracker.setPrevOdometer(String.valueOf(previousOdometer));
        }

        // Idle runs from the first stationary position with ignition on.
        if (tracker.isIgnition() && tracker.getSpeed() == 0) {
            if (tracker.getLastIdleTime() == 0) tracker.setLastIdleTime(time);
        } else {
            tracker.setLastIdleTime(0);
        }
    }

    /**
     * Whole doubles are printed without the trailing ".0", so 85.0 gives "85" while 85.5 stays
     * "85.5". Null gives an empty string, and any other type uses String.valueOf.
     */
    private static String text(Object value) {
        if (value == null) return "";
        if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        return String.valueOf(value);
    }

    /**
     * A null or unknown category gives 0. The codes are what gets stored on the tracker through
     * setVehicleType.
     */
    private static int vehicleType(String category) {
        if (category == null) return 0;
        switch (category) {
            case "truck": return 1;
            case "bike": return 2;
            case "personal": return 3;
            case "subway": return 4;
            case "bus": return 5;
            case "erickshaw": return 6;
            case "ambulance": return 7;
            case "tanker": return 8;
            case "tractor": return 10;
            case "steam": return 11;
            default: return 0;
        }
    }

    /**
     * A tracker read from the store: disabled on the server or not updated for 10 minutes counts
     * as deactivated.
     */
    private static TrackerData withState(TrackerData tracker, long now) {
        // This only ever sets the flag and never clears it, so a tracker that is disabled on the
        // server stays deactivated. A tracker whose timeUnix is still 0 always counts as
        // deactivated.
        if (now - tracker.getTimeUnix() > DEACTIVATED_AFTER) tracker.setDeactivated(true);
        return tracker;
    }

    /**
     * The deactivated flag is worked out on the returned copies only and is never written back to
     * the store.
     */
    public ArrayList<TrackerData> getAllData() {
        long now = System.currentTimeMillis();
        ArrayList<TrackerData> trackers = all(TRACKERS, TrackerData.class);
        for (TrackerData tracker : trackers) withState(tracker, now);
        return trackers;
    }

    public TrackerData getTrackerByDeviceId(int deviceId) {
        TrackerData tracker = get(TRACKERS, deviceId, TrackerData.class);
        return tracker == null ? null : withState(tracker, System.currentTimeMillis());
    }

    /**
     * The ids come in the store's row order, with deactivated trackers included.
     */
    public ArrayList<Integer> getDeviceIdListFromTrackerData() {
        ArrayList<Integer> deviceIds = new ArrayList<>();
        for (TrackerData tracker : getAllData()) deviceIds.add(tracker.getDeviceid());
        return deviceIds;
    }

    /**
     * Trackers of the devices under the selected branches.
     */
    public ArrayList<TrackerData> getBranchFilteredData(ArrayList<String> deviceIdListAgainstUsernameList) {
        ArrayList<TrackerData> trackers = new ArrayList<>();
        for (TrackerData tracker : getAllData()) {
            if (deviceIdListAgainstUsernameList.contains(String.valueOf(tracker.getDeviceid()))) trackers.add(tracker);
        }
        return trackers;
    }

    /**
     * Has the same behaviour as getBranchFilteredData.
     */
    public ArrayList<TrackerData> getBranchFilteredTrackerList(ArrayList<String> deviceIdArrayList) {
        return getBranchFilteredData(deviceIdArrayList);
    }

    /**
     * An empty branch selection means every tracker. Otherwise the device-id list is used,
     * whatever branches it came from.
     */
    private ArrayList<TrackerData> branchTrackers(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList) {
        return selectedBranchList.isEmpty() ? getAllData() : getBranchFilteredData(deviceIdListAgainstUsernameList);
    }

    /**
     * Ids are matched with Integer equality, and the result follows the store's order, not the
     * order of the given list.
     */
    public ArrayList<TrackerData> getImmobilizedTrackerList(ArrayList<Integer> deviceIds) {
        ArrayList<TrackerData> trackers = new ArrayList<>();
        for (TrackerData tracker : getAllData()) {
            if (deviceIds.contains(tracker.getDeviceid())) trackers.add(tracker);
        }
        return trackers;
    }

    /**
     * The first tracker that is deactivated (disabled, or silent for 10 minutes), null when none.
     */
    public TrackerData getDetailsForDeactivatedTracker() {
        // Returns the first match in the store's row order.
        for (TrackerData tracker : getAllData()) {
            if (tracker.isDeactivated()) return tracker;
        }
        return null;
    }

    /**
     * The delegate is called after the commit and is not checked for null, so callers must pass
     * one.
     */
    public void clearIdleTimeForEveryVehicle(BoltGeofenceDelegate delegate) {
        write(realm -> {
            // The query is by table, which put never changes, so rewriting each tracker does not
            // change the set being iterated.
            for (Entry entry : realm.where(Entry.class).equalTo("table", TRACKERS).findAll()) {
                TrackerData tracker = mGson.fromJson(entry.json, TrackerData.class);
                tracker.setLastIdleTime(0);
                put(realm, TRACKERS, tracker.getDeviceid(), tracker);
            }
        });
        delegate.updateGeofenceList();
    }

    /**
     * When no tracker is stored, nothing is written but the delegate is still called with the
     * position. The delegate must be non-null.
     */
    public void updateTrackerAddress(int deviceId, String address, AddressUpdateDelegate delegate, int position) {
        write(realm -> {
            TrackerData tracker = storedTracker(realm, deviceId);
            if (tracker != null) {
                tracker.setAddress(address);
                put(realm, TRACKERS, deviceId, tracker);
            }
        });
        delegate.addressUpdated(position);
    }

    public boolean isGPSFixValid(int deviceId) {
        TrackerData tracker = get(TRACKERS, deviceId, TrackerData.class);
        // A fix counts only if it is valid and a position has actually been applied, meaning
        // timeUnix is nonzero.
        return tracker != null && tracker.isValid() && tracker.getTimeUnix() != 0;
    }

    public DevicesResponse getParticularDeviceResponse(int deviceId) {
        return get(DEVICES, deviceId, DevicesResponse.class);
    }

    /**
     * Counts DevicesRealm rows, which saveDevices keeps in step with the device JSON rows.
     */
    public int getDeviceCount() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return (int) realm.where(DevicesRealm.class).count();
        }
    }

    /**
     * Every stored device, those disabled on the server (e.g. expired) included.
     */
    public ArrayList<DevicesResponse> getDeviceArrayListWithExpired() {
        return all(DEVICES, DevicesResponse.class);
    }

    /**
     * The stored devices the server has not disabled.
     */
    public ArrayList<DevicesResponse> getDeviceArrayList() {
        ArrayList<DevicesResponse> devices = new ArrayList<>();
        for (DevicesResponse device : getDeviceArrayListWithExpired()) {
            if (!device.isDisabled()) devices.add(device);
        }
        return devices;
    }

    /**
     * Devices in the order of a DevicesRealm field.
     */
    ArrayList<DevicesResponse> getDevicesSorted(String sortField, Sort order) {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (DevicesRealm row : realm.where(DevicesRealm.class).sort(sortField, order).findAll()) ids.add(row.getId());
        }
        ArrayList<DevicesResponse> devices = new ArrayList<>();
        for (int id : ids) {
            DevicesResponse device = getParticularDeviceResponse(id);
            if (device != null) devices.add(device);
        }
        return devices;
    }

    // ---- vehicle states ----

    /**
     * The vehicle-state tab a tracker belongs to: offline after a day without a fix, then
     * deactivated (when the flavour shows that state; otherwise by ignition), then active or
     * inactive by ignition. A vehicle whose subscription has expired is never active: it counts as
     * deactivated, or offline where deactivated is not shown.
     */
    static int vehicleState(TrackerData tracker, long now, boolean showDeactivated, Collection<String> expiredIds) {
        // This is checked first, so a vehicle without a fix for a whole day is offline even when
        // expired. Example: a fix 25 hours old gives 90000 s, which is at least 86400, so the
        // result is offline. A null tracker is also offline.
        if (tracker == null || (now - tracker.getTimeUnix()) / 1000 >= OFFLINE_AFTER_SECONDS) return STATE_OFFLINE;
        if (expiredIds.contains(String.valueOf(tracker.getDeviceid()))) {
            // Example: device "7" has expired. With showDeactivated it is put in tab 5; without
            // it, in tab 4, never in active or inactive.
            return showDeactivated ? STATE_DEACTIVATED : STATE_OFFLINE;
        }
        if (showDeactivated && tracker.isDeactivated()) return STATE_DEACTIVATED;
        return tracker.isIgnition() ? STATE_ACTIVE : STATE_INACTIVE;
    }

    private static boolean isIdle(TrackerData tracker) {
        // Requires more than 60 seconds between the start of idling and the latest fix. Starting
        // at T, a fix at T+90,000 ms gives 90 and counts as idle, while T+60,000 ms gives exactly
        // 60 and does not.
        return tracker.isIgnition() && tracker.getLastIdleTime() != 0 && tracker.getSpeed() == 0
                && (tracker.getTimeUnix() - tracker.getLastIdleTime()) / 1000 > 60;
    }

    /**
     * Trackers in the given state tab (1 = all), narrowed to the selected devices when any are
     * selected.
     */
    public ArrayList<TrackerData> getFilteredDataFromVehicleState(ArrayList<TrackerData> trackers, int vehicleState, ArrayList<Integer> selectedDeviceIds) {
        // Expiry is worked out once per call, and showDeactivated is always true here, so expired
        // or silent vehicles can only match tab 5 or tab 4.
        long now = System.currentTimeMillis();
        Collection<String> expiredIds = getVehicleSubscriptionExpiryDetails().keySet();
        ArrayList<TrackerData> filtered = new ArrayList<>();
        for (TrackerData tracker : trackers) {
            if (!selectedDeviceIds.isEmpty() && !selectedDeviceIds.contains(tracker.getDeviceid())) continue;
            // Tab 1 skips the state check entirely. An empty selection of devices does not narrow
            // the list.
            if (vehicleState == 1 || vehicleState(tracker, now, true, expiredIds) == vehicleState) filtered.add(tracker);
        }
        return filtered;
    }

    /**
     * Counts of the branch-filtered vehicles: 0 deactivated, 1 active, 2 inactive, 3 offline,
     * 4 idle (a part of active). The first four add up to all vehicles.
     */
    public ArrayList<Integer> getDashboardData(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList, boolean showDeactivated) {
        long now = System.currentTimeMillis();
        Collection<String> expiredIds = getVehicleSubscriptionExpiryDetails().keySet();
        int deactivated = 0, active = 0, inactive = 0, offline = 0, idle = 0;
        // Branch selection works as in branchTrackers: an empty selection counts every stored
        // tracker.
        for (TrackerData tracker : branchTrackers(selectedBranchList, deviceIdListAgainstUsernameList)) {
            switch (vehicleState(tracker, now, showDeactivated, expiredIds)) {
                case STATE_DEACTIVATED: deactivated++; break;
                case STATE_ACTIVE:
                    active++;
                    if (isIdle(tracker)) idle++;
                    break;
                case STATE_INACTIVE: inactive++; break;
                // Everything that is not deactivated, active or inactive counts as offline, and
                // with showDeactivated false this includes expired vehicles.
                default: offline++; break;
            }
        }
        ArrayList<Integer> counts = new ArrayList<>();
        // The order is fixed as deactivated, active, inactive, offline, idle. Example: 10 vehicles
        // with 2, 5, 2, 1 and 3 idle give [2, 5, 2, 1, 3].
        Collections.addAll(counts, deactivated, active, inactive, offline, idle);
        return counts;
    }

    /**
     * Sum of the odometers, in km.
     */
    public double getTotalDistance(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList) {
        // Adds up each tracker's latest totalDistance and divides by 1000. Example: 12000 and 8500
        // give 20.5.
        double metres = 0;
        for (TrackerData tracker : branchTrackers(selectedBranchList, deviceIdListAgainstUsernameList)) {
            metres += tracker.getTotalDistance();
        }
        return metres / 1000;
    }

    private static boolean isInsideGeofence(TrackerData tracker) {
        // A tracker counts as inside when its geofence id list is non-null and not empty. No
        // coordinates are checked.
        return tracker.getGeofenceIds() != null && !tracker.getGeofenceIds().isEmpty();
    }

    public int getVehiclesInsideGeofence(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList) {
        // Counts names from the same branch selection, so it always equals the size of the
        // inside-names list.
        return getInsideGeofenceVehicleNames(selectedBranchList, deviceIdListAgainstUsernameList).size();
    }

    public ArrayList<String> getInsideGeofenceVehicleNames(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList) {
        ArrayList<String> names = new ArrayList<>();
        for (TrackerData tracker : branchTrackers(selectedBranchList, deviceIdListAgainstUsernameList)) {
            if (isInsideGeofence(tracker)) names.add(tracker.getName());
        }
        return names;
    }

    public ArrayList<String> getOutsideGeofenceVehicleNames(ArrayList<String> selectedBranchList, ArrayList<String> deviceIdListAgainstUsernameList) {
        ArrayList<String> names = new ArrayList<>();
        for (TrackerData tracker : branchTrackers(selectedBranchList, deviceIdListAgainstUsernameList)) {
            if (!isInsideGeofence(tracker)) names.add(tracker.getName());
        }
        return names;
    }

    /**
     * Device id to distance in metres from the given point, nearest first.
     */
    public HashMap<Integer, Float> getNearestVehicleDistance(double latitude, double longitude, ArrayList<TrackerData> trackers) {
        // Works on a copy, so the caller's list keeps its order.
        ArrayList<TrackerData> sorted = new ArrayList<>(trackers);
        HashMap<Integer, Float> distances = new HashMap<>();
        for (TrackerData tracker : sorted) {
            float[] result = new float[1];
            // Location.distanceBetween writes the distance in metres into result[0].
            Location.distanceBetween(latitude, longitude, tracker.getLatitude(), tracker.getLongitude(), result);
            distances.put(tracker.getDeviceid(), result[0]);
        }
        // Sorted by the distance just computed. If the same device id appears twice, both entries
        // use the later distance.
        sorted.sort(Comparator.comparing(tracker -> distances.get(tracker.getDeviceid())));
        // The LinkedHashMap keeps the nearest-first order. Callers see only the HashMap type, so
        // copying the result into a plain HashMap would lose the order.
        LinkedHashMap<Integer, Float> nearestFirst = new LinkedHashMap<>();
        for (TrackerData tracker : sorted) nearestFirst.put(tracker.getDeviceid(), distances.get(tracker.getDeviceid()));
        return nearestFirst;
    }

    // ---- subscription expiry ----

    /**
     * Device id to subscription expiry (epoch ms) as the server sent it with each device
     * ("expirationTime", tracking-server time text); devices without one are left out.
     */
    private HashMap<String, Long> subscriptionExpiry() {
        HashMap<String, Long> expiryById = new HashMap<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (Entry entry : realm.where(Entry.class).equalTo("table", DEVICES).findAll()) {
                JsonObject device = JsonParser.parseString(entry.json).getAsJsonObject();
                JsonElement expiry = device.get("expirationTime");
                if (expiry == null || expiry.isJsonNull()) continue;
                long expiryTime = CommonMethods.convertTrackerTimeToUnix(expiry.getAsString());
                if (expiryTime != 0) expiryById.put(device.get("id").getAsString(), expiryTime);
            }
        }
        return expiryById;
    }

    /**
     * Device id to expiry time of every vehicle whose subscription has expired.
     */
    public HashMap<String, Long> getVehicleSubscriptionExpiryDetails() {
        long now = System.currentTimeMillis();
        HashMap<String, Long> expired = new HashMap<>();
        for (Map.Entry<String, Long> expiry : subscriptionExpiry().entrySet()) {
            // An expiry exactly equal to now already counts as expired.
            if (expiry.getValue() <= now) expired.put(expiry.getKey(), expiry.getValue());
        }
        return expired;
    }

    /**
     * Device id to expiry time of the vehicles whose subscription ends within 7 days.
     */
    public HashMap<String, Long> getVehicleSubscriptionAboutToExpire() {
        long now = System.currentTimeMillis();
        HashMap<String, Long> aboutToExpire = new HashMap<>();
        for (Map.Entry<String, Long> expiry : subscriptionExpiry().entrySet()) {
            // The window runs from just after now up to and including now plus 7 days, so it never
            // overlaps with the expired map.
            if (expiry.getValue() > now && expiry.getValue() <= now + ABOUT_TO_EXPIRE_WITHIN) {
                aboutToExpire.put(expiry.getKey(), expiry.getValue());
            }
        }
        return aboutToExpire;
    }

    // ---- geofences and POIs ----

    /**
     * Replaces the stored geofences.
     */
    public void saveGeofences(List<GeofenceResponse> geofences) {
        // The JSON rows and the GeofenceRealm rows are emptied and refilled in one transaction, so
        // readers never see only one of them updated.
        write(realm -> {
            clear(realm, GEOFENCES);
            realm.delete(GeofenceRealm.class);
            for (GeofenceResponse geofence : geofences) {
                put(realm, GEOFENCES, geofence.getId(), geofence);
                realm.copyToRealmOrUpdate(new GeofenceRealm(geofence));
            }
        });
    }

    public GeofenceResponse getParticularGeofence(int geofenceId) {
        return get(GEOFENCES, geofenceId, GeofenceResponse.class);
    }

    /**
     * The type filter runs on GeofenceRealm, and each match is then read from its JSON row, one
     * Realm open per id. Ids without a JSON row are skipped.
     */
    public List<GeofenceResponse> getGeofencesExcludingPolyline() {
        ArrayList<Integer> ids = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (GeofenceRealm row : realm.where(GeofenceRealm.class).in("type", new String[]{"circle", "polygon"}).findAll()) {
                ids.add(row.getId());
            }
        }
        ArrayList<GeofenceResponse> geofences = new ArrayList<>();
        for (int id : ids) {
            GeofenceResponse geofence = getParticularGeofence(id);
            if (geofence != null) geofences.add(geofence);
        }
        return geofences;
    }

    public List<GeofenceResponse> getListOfActivatedGeofenceResponse(ArrayList<Integer> activatedGeofenceIds) {
        ArrayList<GeofenceResponse> geofences = new ArrayList<>();
        // The result keeps the store's order, not the order of the given id list.
        for (GeofenceResponse geofence : all(GEOFENCES, GeofenceResponse.class)) {
            if (activatedGeofenceIds.contains(geofence.getId())) geofences.add(geofence);
        }
        return geofences;
    }

    /**
     * Replaces the stored POIs.
     */
    public void savePOIList(List<POIModel> pois) {
        // Replaces the whole POI table inside one transaction, so an empty list removes every
        // stored POI.
        write(realm -> {
            clear(realm, POIS);
            for (POIModel poi : pois) put(realm, POIS, poi.getId(), poi);
        });
    }

    public ArrayList<POIModel> getAllPOI() {
        return all(POIS, POIModel.class);
    }

    /**
     * Looked up by string id, which makes the same key as an int id with the same digits.
     */
    public POIModel getParticularPOI(String poiId) {
        return get(POIS, poiId, POIModel.class);
    }

    // ---- fuel ----

    public void addFuel(BoltFuelPojo fuel) {
        // The key joins device, user and timestamp, for example "7/42/1000", so saving the same
        // three values again replaces the entry.
        write(realm -> put(realm, FUEL, fuel.getDeviceId() + "/" + fuel.getUserId() + "/" + fuel.getTimestamp(), fuel));
    }

    /**
     * Stores the user's fuel history from the server (timestamps in UTC).
     */
    public void saveFuelDetailsFromServer(List<FuelDetailsResponsePojo> entries, String userId) {
        // Server timestamps are parsed as UTC, while the day text below uses the device's default
        // time zone, so the stored day is the local calendar date.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        write(realm -> {
            for (FuelDetailsResponsePojo entry : entries) {
                long timestamp;
                try {
                    // Entries whose timestamp is missing or cannot be parsed are skipped instead
                    // of failing the whole batch.
                    timestamp = utc.parse(entry.getTimestamp()).getTime();
                } catch (ParseException | NullPointerException e) {
                    continue;
                }
                String litresBought = "";
                try {
                    // Litres are amount divided by price per litre. For example, "500" and "100"
                    // give "5.0".
                    litresBought = String.valueOf(Double.parseDouble(entry.getAmount()) / Double.parseDouble(entry.getPricePerLitre()));
                } catch (NumberFormatException | NullPointerException e) {
                    // no amount or price: the litres bought stay unknown
                }
                BoltFuelPojo fuel = new BoltFuelPojo(userId, timestamp, entry.getDeviceId(), entry.getTotalDistance(),
                        entry.getMileage(), entry.getFuelFilled(), entry.getPricePerLitre(), entry.getFuelType(),
                        entry.getAmount(), day.format(timestamp), litresBought, entry.getPaymentType(),
                        entry.getImageName() != null ? entry.getImageName() : "");
                // Uses the same key form as addFuel, so a server entry with the same device, user
                // and timestamp replaces a locally added one.
                put(realm, FUEL, fuel.getDeviceId() + "/" + userId + "/" + timestamp, fuel);
            }
        });
    }

    /**
     * The fuel entries of the device by this user, newest first.
     */
    public ArrayList<BoltFuelPojo> getFuelEntries(int deviceId, String userId) {
        ArrayList<BoltFuelPojo> entries = new ArrayList<>();
        for (BoltFuelPojo fuel : all(FUEL, BoltFuelPojo.class)) {
            // The user is compared after String.valueOf, so the id type on the pojo does not
            // matter as long as its text matches.
            if (fuel.getDeviceId() == deviceId && String.valueOf(fuel.getUserId()).equals(userId)) entries.add(fuel);
        }
        // Sorted by timestamp, newest first, which getLastFuelEntry relies on.
        entries.sort((first, second) -> Long.compare(second.getTimestamp(), first.getTimestamp()));
        return entries;
    }

    /**
     * The latest fuel entry of the device by this user, null when none.
     */
    public BoltFuelPojo getLastFuelEntry(int deviceId, String userId) {
        ArrayList<BoltFuelPojo> entries = getFuelEntries(deviceId, userId);
        // Returns index 0 of the newest-first list, or null when the device has no entries from
        // this user.
        return entries.isEmpty() ? null : entries.get(0);
    }

    // ---- photo markers ----

    public void saveMarkerData(MarkerImagePojo marker, MarkerSavedDelegate delegate) {
        // Saved stays true unless write() rethrows a RuntimeException. The delegate is always
        // called and must be non-null.
        boolean saved = true;
        try {
            write(realm -> put(realm, MARKERS, marker.getMarkerId(), marker));
        } catch (RuntimeException e) {
            saved = false;
        }
        delegate.onMarkerSaved(saved);
    }

    /**
     * Markers with at least one photo not yet uploaded.
     */
    public ArrayList<MarkerImagePojo> getUnsentMarkerList() {
        ArrayList<MarkerImagePojo> unsent = new ArrayList<>();
        for (MarkerImagePojo marker : all(MARKERS, MarkerImagePojo.class)) {
            // getImageList must not return null. A marker is listed once, even when several of its
            // images still lack an upload path.
            for (MarkerImageDataPojo image : marker.getImageList()) {
                if (image.getUploadPath() == null) {
                    unsent.add(marker);
                    break;
                }
            }
        }
        return unsent;
    }

    public long getUnsentMarkerCount() {
        // Builds the full list only to count it.
        return getUnsentMarkerList().size();
    }

    public void updateMarkerImagepath(String imageId, String uploadPath) {
        write(realm -> {
            for (Entry entry : realm.where(Entry.class).equalTo("table", MARKERS).findAll()) {
                MarkerImagePojo marker = mGson.fromJson(entry.json, MarkerImagePojo.class);
                for (MarkerImageDataPojo image : marker.getImageList()) {
                    if (image.getId().equals(imageId)) {
                        image.setUploadPath(uploadPath);
                        put(realm, MARKERS, marker.getMarkerId(), marker);
                        // This return leaves only the lambda, so the transaction still commits the
                        // marker just changed. Only the first image with this id is updated, and
                        // an unknown id writes nothing.
                        return;
                    }
                }
            }
        });
    }

    // ---- load/unload records ----

    private ArrayList<LoadUnloadRecord> loadUnloadRecords() {
        return all(LOAD_UNLOAD, LoadUnloadRecord.class);
    }

    /**
     * Stores a new record as not sent.
     */
    public void saveLoadUnloadData(BoltLoadUnloadRequestPojo request) {
        LoadUnloadRecord record = new LoadUnloadRecord();
        record.request = request;
        record.status = NOT_SENT;
        // Saving the same unique id again creates a new record, resetting the status to NOT_SENT
        // and dropping any insertId.
        write(realm -> put(realm, LOAD_UNLOAD, request.getUniqueId(), record));
    }

    public List<BoltLoadUnloadRequestPojo> getAllLoadUnloadData() {
        ArrayList<BoltLoadUnloadRequestPojo> requests = new ArrayList<>();
        for (LoadUnloadRecord record : loadUnloadRecords()) requests.add(record.request);
        return requests;
    }

    public List<BoltLoadUnloadRequestPojo> getUnsentLoadUnloadList() {
        ArrayList<BoltLoadUnloadRequestPojo> unsent = new ArrayList<>();
        for (LoadUnloadRecord record : loadUnloadRecords()) {
            // IN_PROGRESS records are left out, so a record being sent is not picked up again
            // unless it is set back to NOT_SENT.
            if (record.status == NOT_SENT) unsent.add(record.request);
        }
        return unsent;
    }

    public long getUnsentLoadUnloadCount() {
        return getUnsentLoadUnloadList().size();
    }

    /**
     * A null argument leaves that field unchanged, and an unknown id changes nothing.
     */
    private void updateLoadUnloadRecord(String uniqueId, Integer status, String insertId) {
        write(realm -> {
            Entry entry = realm.where(Entry.class).equalTo("key", LOAD_UNLOAD + ":" + uniqueId).findFirst();
            if (entry == null) return;
            LoadUnloadRecord record = mGson.fromJson(entry.json, LoadUnloadRecord.class);
            if (status != null) record.status = status;
            if (insertId != null) record.insertId = insertId;
            put(realm, LOAD_UNLOAD, uniqueId, record);
        });
    }

    public void updateLoadingDataStatusToInprogress(String uniqueId) {
        updateLoadUnloadRecord(uniqueId, IN_PROGRESS, null);
    }

    public void updateLoadingDataStatusToNotSent(String uniqueId) {
        updateLoadUnloadRecord(uniqueId, NOT_SENT, null);
    }

    public void updateLoadingDataStatusToDone(String uniqueId) {
        updateLoadUnloadRecord(uniqueId, DONE, null);
    }

    public void updateInsertRowIdForLoadingData(String uniqueId, String insertId) {
        updateLoadUnloadRecord(uniqueId, null, insertId);
    }

    /**
     * Drops the records already sent.
     */
    public void deleteOldLoadUnloadData() {
        write(realm -> {
            for (Entry entry : realm.where(Entry.class).equalTo("table", LOAD_UNLOAD).findAll()) {
                LoadUnloadRecord record = mGson.fromJson(entry.json, LoadUnloadRecord.class);
                // Only DONE records are deleted. NOT_SENT and IN_PROGRESS records stay until they
                // are sent.
                if (record.status == DONE) remove(realm, LOAD_UNLOAD, record.request.getUniqueId());
            }
        });
    }

    // ---- parking mode ----

    public void updateParkingData(List<ParkingModeResponsePojo> parkingData, AsyncDeligate delegate) {
        // Replaces every stored parking row in one transaction. The delegate is then called after
        // the commit and must be non-null.
        write(realm -> {
            clear(realm, PARKING);
            for (ParkingModeResponsePojo parking : parkingData) put(realm, PARKING, parking.getDeviceId(), parking);
        });
        delegate.getResult();
    }

    public ParkingModeResponsePojo getDeviceParkingData(int deviceId) {
        return get(PARKING, deviceId, ParkingModeResponsePojo.class);
    }

    public boolean getDeviceParkingStatus(int deviceId) {
        ParkingModeResponsePojo parking = getDeviceParkingData(deviceId);
        // Returns false when the device has no stored parking row.
        return parking != null && parking.isParkingMode();
    }

    /**
     * True when parking mode is on for any vehicle.
     */
    public boolean isParkingModeActive() {
        // Returns true as soon as one device has parking mode on.
        for (ParkingModeResponsePojo parking : all(PARKING, ParkingModeResponsePojo.class)) {
            if (parking.isParkingMode()) return true;
        }
        return false;
    }

    // ---- keyless ignition ----

    /**
     * The vehicles whose keyless ignition is on (true) or off (false); a vehicle with no stored
     * state is off.
     */
    public ArrayList<KeylessIgnitionStatePojo> getKeylessIgnitionTrackerArray(boolean ignition) {
        // States stored for devices that have no tracker are ignored in the loop below.
        HashMap<Integer, Boolean> states = new HashMap<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (RealmKeylessIgnitionStateModel row : realm.where(RealmKeylessIgnitionStateModel.class).findAll()) {
                states.put(row.getDeviceId(), row.isIgnition());
            }
        }
        ArrayList<KeylessIgnitionStatePojo> list = new ArrayList<>();
        for (TrackerData tracker : getAllData()) {
            // A tracker with no stored state counts as off, so it shows up in the list for
            // ignition=false.
            boolean state = states.containsKey(tracker.getDeviceid()) && states.get(tracker.getDeviceid());
            if (state == ignition) list.add(new KeylessIgnitionStatePojo(tracker.getDeviceid(), tracker.getName(), state));
        }
        return list;
    }

    public void updateKeylessIgnitionState(int deviceId, boolean ignition, KeylessStateDelegate delegate) {
        // Read before the write, so the stored name is whatever the tracker had at that moment, or
        // an empty string when there is no tracker.
        TrackerData tracker = getTrackerByDeviceId(deviceId);
        boolean success = true;
        try {
            write(realm -> realm.copyToRealmOrUpdate(new RealmKeylessIgnitionStateModel(deviceId,
                    tracker != null ? tracker.getName() : "", ignition)));
        } catch (RuntimeException e) {
            success = false;
        }
        delegate.stateUpdated(success);
    }

    // ---- last ignition time ----

    public void updateLastIgnitionTime(List<LastIgnitionTimePojo> ignitionTimes) {
        // Upserts one row per device. Rows for devices that are not in the list keep their earlier
        // values.
        write(realm -> {
            for (LastIgnitionTimePojo ignitionTime : ignitionTimes) put(realm, IGNITION_TIMES, ignitionTime.getDeviceId(), ignitionTime);
        });
    }

    /**
     * "yyyy-MM-dd HH:mm:ss", null when none is stored.
     */
    String lastIgnitionTime(int deviceId) {
        LastIgnitionTimePojo ignitionTime = get(IGNITION_TIMES, deviceId, LastIgnitionTimePojo.class);
        // An empty stored string is treated the same as a missing one.
        return ignitionTime == null || ignitionTime.getLastIgnitionTime() == null || ignitionTime.getLastIgnitionTime().isEmpty()
                ? null : ignitionTime.getLastIgnitionTime();
    }

    public String getDeviceLastIgnitionTime(int deviceId) {
        String time = lastIgnitionTime(deviceId);
        // Shows "N/A" when nothing usable is stored.
        return time != null ? time : "N/A";
    }

    // ---- distance reports ----

    /**
     * Replaces the stored distance report rows.
     */
    public void saveDistanceData(List<BoltDistanceReportPojo> rows) {
        write(realm -> {
            // Every old report row is deleted first, which is why copyToRealm is used instead of
            // an update: no primary-key clash can remain.
            realm.delete(DistanceReportRealmModel.class);
            for (BoltDistanceReportPojo row : rows) realm.copyToRealm(new DistanceReportRealmModel(row));
        });
    }

    private DistanceRows distanceRows(String deviceId, int days) {
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        // Example: with days=7, the start is local midnight six days before today, so the window
        // covers today and the six days before it.
        start.add(Calendar.DAY_OF_YEAR, 1 - days);
        DistanceRows list = new DistanceRows();
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmResults<DistanceReportRealmModel> rows = realm.where(DistanceReportRealmModel.class)
                    .equalTo("deviceId", deviceId)
                    .greaterThanOrEqualTo("dateTime", start.getTimeInMillis())
                    .sort("dateTime", Sort.ASCENDING)
                    .findAll();
            // copyFromRealm detaches the rows, so the list stays usable after the Realm closes.
            list.addAll(realm.copyFromRealm(rows));
        }
        return list;
    }

    private static class DistanceRows extends ArrayList<DistanceReportRealmModel> {
        String totalKm() {
            double km = 0;
            for (DistanceReportRealmModel row : this) km += row.getDistance();
            // "##.#" keeps at most one decimal place, so 12.34 gives "12.3 km" and 0 gives "0 km".
            return new DecimalFormat("##.#").format(km) + " km";
        }
    }

    /**
     * The device's daily distances of the last 7 days (distance in metres, as the report gives it).
     */
    public ArrayList<BoltDistanceReportPojo> getWeekDistanceList(String deviceId) {
        ArrayList<BoltDistanceReportPojo> list = new ArrayList<>();
        for (DistanceReportRealmModel row : distanceRows(deviceId, 7)) {
            // The stored distance is multiplied by 1000 before being turned into text. Example:
            // 2.5 becomes "2500.0".
            list.add(new BoltDistanceReportPojo(row.getDeviceId(), row.getDeviceName(),
                    BoltCommonMethods.convertDate(row.getDateTime(), "yyyy-MM-dd HH:mm:ss", false),
                    String.valueOf(row.getDistance() * 1000)));
        }
        return list;
    }

    public String getWeeklyDistance(String deviceId) {
        // The window is 7 calendar days including today, the same as in getWeekDistanceList.
        return distanceRows(deviceId, 7).totalKm();
    }

    public String getMonthlyDistance(String deviceId) {
        // The window is 30 calendar days including today.
        return distanceRows(deviceId, 30).totalKm();
    }

    // ---- user data ----

    public void saveSubUsers(ArrayList<SubuserDetails> subUsers) {
        write(realm -> {
            // Replaces all sub users in one transaction, keyed by their id.
            clear(realm, SUB_USERS);
            for (SubuserDetails subUser : subUsers) put(realm, SUB_USERS, subUser.getId(), subUser);
        });
    }

    public void saveUserPaymentDetails(List<BoltUserPaymentData> paymentData) {
        write(realm -> {
            clear(realm, PAYMENTS);
            // Keyed by type, so when several entries share a type, the last one in the list is
            // kept.
            for (BoltUserPaymentData payment : paymentData) put(realm, PAYMENTS, payment.getType(), payment);
        });
    }

    /**
     * The stored rate for the credit type, null when none.
     */
    public BoltUserPaymentData getSingleVehicleRateDetailsByType(String type) {
        // Looks the rate up by type, the same key that saveUserPaymentDetails uses.
        return get(PAYMENTS, type, BoltUserPaymentData.class);
    }

    public void saveUserPromotionDetails(String title, String description, String imagePath) {
        Promotion promotion = new Promotion();
        promotion.title = title;
        promotion.description = description;
        promotion.imagePath = imagePath;
        promotion.receivedAt = System.currentTimeMillis();
        // Promotions build up over time, because nothing in this class clears the promotion table
        // except deleteAllRealm.
        write(realm -> put(realm, PROMOTIONS, promotion.receivedAt, promotion));
    }
}
