/*
 * Holds one vehicle's current snapshot as plain mutable fields, each with a getter and a setter.
 * Setters store values without checks, and nothing is derived inside the class. Numeric fields
 * start at 0 and object fields at null until set. A fresh instance therefore reads as a car
 * (vehicleType 0) at latitude 0, longitude 0, with no fix time.
 */
package in.talvivio.bolt.boltPojos;

import java.util.List;

/**
 * Current state of one vehicle: its device joined with its latest position.
 */
public class TrackerData {

    private int deviceid;
    private String name;
    private String imei;
    private String mobile;
    private String protocol;
    /**
     * 0 car, 1 truck, 2 bike, 3 personal, 4 train, 5 bus, 6 e-rickshaw, 7 ambulance, 8 tanker,
     * 10 tractor, 11 crane.
     */
    private int vehicleType;
    /**
     * "online", "offline" or "unknown".
     */
    private String status;
    /**
     * The device is disabled on the server.
     */
    private boolean deactivated;
    /**
     * Fix time, epoch ms (0 = none).
     */
    private long timeUnix;
    /**
     * The position has a valid GPS fix.
     */
    private boolean valid;
    /**
     * The position was located from cell towers, not GPS.
     */
    private boolean lbs;
    /**
     * Both read 0.0 until set, which is a real coordinate, so only timeUnix (0 = none) and valid
     * tell an empty record from one at 0, 0.
     */
    private double latitude;
    private double longitude;
    private float course;
    /**
     * Knots.
     */
    private double speed;
    private String address;
    private boolean ignition;
    /**
     * Since when the vehicle stands with ignition on, epoch ms (0 = unknown).
     */
    private long lastIdleTime;
    /**
     * Kept as text, so callers parse it before doing arithmetic; null when never set.
     */
    private String batteryLevel;
    /**
     * External power in volts, -1 when not reported.
     */
    private double power;
    private boolean charging;
    /**
     * Kept as text like batteryLevel; this class fixes no unit for it.
     */
    private String temperature;
    private String fuel;
    private boolean doorState;
    /**
     * Metres since the previous position.
     */
    private double distance;
    /**
     * Odometer in metres.
     */
    private double totalDistance;
    /**
     * Odometer in metres at the start of the day, text.
     */
    private String prevOdometer;
    private int steps;
    private List<Integer> geofenceIds;

    public int getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(int deviceid) {
        this.deviceid = deviceid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    /**
     * An unset value reads 0, which is the car code.
     */
    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Compare with equals against "online", "offline" or "unknown"; null when never set.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public void setDeactivated(boolean deactivated) {
        this.deactivated = deactivated;
    }

    /**
     * Epoch milliseconds, so new Date(getTimeUnix()) gives the fix time; 0 means no fix time, not
     * 1970.
     */
    public long getTimeUnix() {
        return timeUnix;
    }

    public void setTimeUnix(long timeUnix) {
        this.timeUnix = timeUnix;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * True means a cell-tower location, which is much coarser than a GPS fix.
     */
    public boolean isLBS() {
        return lbs;
    }

    public void setLBS(boolean lbs) {
        this.lbs = lbs;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getCourse() {
        return course;
    }

    public void setCourse(float course) {
        this.course = course;
    }

    /**
     * Knots as stored; multiply by 1.852 for km/h, e.g. 10 knots is 18.52 km/h.
     */
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    /**
     * Idle duration is the current time minus this value, e.g. 600000 ms (10 minutes) when it was
     * set 10 minutes ago; 0 means unknown.
     */
    public long getLastIdleTime() {
        return lastIdleTime;
    }

    public void setLastIdleTime(long lastIdleTime) {
        this.lastIdleTime = lastIdleTime;
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public double getPower() {
        return power;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getFuel() {
        return fuel;
    }

    public void setFuel(String fuel) {
        this.fuel = fuel;
    }

    public boolean isDoorState() {
        return doorState;
    }

    public void setDoorState(boolean doorState) {
        this.doorState = doorState;
    }

    /**
     * Only the step from the previous position; see getTotalDistance for the odometer.
     */
    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Metres, e.g. 152300 is 152.3 km.
     */
    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    /**
     * Text, so it is parsed first; e.g. totalDistance 152300 minus a parsed "140000" gives 12300 m
     * covered since the start of the day.
     */
    public String getPrevOdometer() {
        return prevOdometer;
    }

    public void setPrevOdometer(String prevOdometer) {
        this.prevOdometer = prevOdometer;
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    /**
     * Returns the stored list itself, or null when never set, so edits through it change this
     * record.
     */
    public List<Integer> getGeofenceIds() {
        return geofenceIds;
    }

    public void setGeofenceIds(List<Integer> geofenceIds) {
        this.geofenceIds = geofenceIds;
    }
}
