/*
 * Holds a snapshot of one vehicle, set in a single constructor call that takes twenty-one values.
 * Only deviceId and totalDistance have getters, so every other value is reachable only through the
 * JSON copy kept in the marker snippet.
 */
package in.talvivio.bolt.boltPojos;

import java.util.List;

/**
 * What a vehicle marker's info window shows; kept as JSON in the marker snippet.
 */
public class InfoWindowPojo {

    /**
     * Vehicle name.
     */
    private String title;
    /**
     * Fix time, "dd-MM-yyyy hh:mma".
     */
    private String time;
    /**
     * Stored exactly as passed in, with no unit conversion.
     */
    private double speed;
    /**
     * Last known address of the vehicle.
     */
    private String address;
    private String batteryLevel;
    private String temperature;
    private int deviceId;
    private String fuel;
    private boolean ignition;
    private boolean doorState;
    private long timeUnix;
    private double distance;
    /**
     * Odometer in metres.
     */
    private double totalDistance;
    private String status;
    private long lastIdleTime;
    private boolean charging;
    /**
     * The previous odometer reading is text, while totalDistance is a double in metres, so
     * comparing the two requires parsing this one first.
     */
    private String prevOdometer;
    private double latitude;
    private double longitude;
    private String vehicleState;
    /**
     * The list reference is stored as passed, not copied.
     */
    private List<Integer> geofenceIds;

    /**
     * The parameters are positional, and many share a type: latitude and longitude are both
     * doubles, as are distance and totalDistance. Swapping either pair still compiles, so keep the
     * declared order when calling.
     */
    public InfoWindowPojo(String title, String time, double speed, String address, String batteryLevel, String temperature, int deviceId, String fuel, boolean ignition, boolean doorState, long timeUnix, double distance, double totalDistance, String status, long lastIdleTime, boolean charging, String prevOdometer, double latitude, double longitude, String vehicleState, List<Integer> geofenceIds) {
        this.title = title;
        this.time = time;
        this.speed = speed;
        this.address = address;
        this.batteryLevel = batteryLevel;
        this.temperature = temperature;
        this.deviceId = deviceId;
        this.fuel = fuel;
        this.ignition = ignition;
        this.doorState = doorState;
        this.timeUnix = timeUnix;
        this.distance = distance;
        this.totalDistance = totalDistance;
        this.status = status;
        this.lastIdleTime = lastIdleTime;
        this.charging = charging;
        this.prevOdometer = prevOdometer;
        this.latitude = latitude;
        this.longitude = longitude;
        this.vehicleState = vehicleState;
        this.geofenceIds = geofenceIds;
    }

    public int getDeviceId() {
        return deviceId;
    }

    /**
     * In metres, so 123,456 is 123.456 km.
     */
    public double getTotalDistance() {
        return totalDistance;
    }
}
