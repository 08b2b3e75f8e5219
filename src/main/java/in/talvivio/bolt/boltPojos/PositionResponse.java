/*
 * Holds one position record from the server. Most fields can only be read, but valid, latitude and
 * longitude have setters, so a caller can overwrite the fix after the object exists. Fields the
 * reply leaves out keep their Java defaults: null, 0, or false.
 */
package in.talvivio.bolt.boltPojos;

import java.util.Map;

/**
 * A position as the tracking server sends it.
 */
public class PositionResponse {

    private long id;
    private int deviceId;
    private String protocol;
    /**
     * Server, device and fix times are stored as three separate text values. None of them is
     * parsed here.
     */
    private String serverTime;
    private String deviceTime;
    private String fixTime;
    /**
     * outdated and valid both default to false when the reply omits them.
     */
    private boolean outdated;
    private boolean valid;
    private double latitude;
    private double longitude;
    private double altitude;
    /**
     * Knots.
     */
    private double speed;
    private double course;
    private String address;
    private double accuracy;
    /**
     * Cell towers and Wi-Fi seen by the tracker, for locating it without GPS.
     */
    private NetworkPojo network;
    /**
     * Extra readings, e.g. ignition, batteryLevel, power, distance, totalDistance.
     */
    private Map<String, Object> attributes;

    public long getId() {
        return id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public String getFixTime() {
        return fixTime;
    }

    public boolean isOutdated() {
        return outdated;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Lets a caller change the validity flag after the record is read.
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Change latitude and longitude together, so the stored pair always describes a single point.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns the speed in knots, unconverted. For example, 27 knots × 1.852 = 50.004 km/h.
     */
    public double getSpeed() {
        return speed;
    }

    public double getCourse() {
        return course;
    }

    public String getAddress() {
        return address;
    }

    public double getAccuracy() {
        return accuracy;
    }

    /**
     * Returns null when the reply carries no network data, so check before reading its towers or
     * access points.
     */
    public NetworkPojo getNetwork() {
        return network;
    }

    /**
     * Returns the map reference itself, not a copy. Every value is an Object, so check each one's
     * type before casting it.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
