/*
 * Holds one stop record read from the server. The class has no constructor and no setters except
 * setAddress, so address is the only field a caller can change after the record exists.
 */
package in.talvivio.bolt.boltPojos;

/**
 * A stop of a device (tracking-server stop report item). Duration and engine hours in ms.
 */
public class BoltStopReportPojo {

    private int deviceId;
    private String deviceName;
    private long positionId;
    private double latitude;
    private double longitude;
    /**
     * The start and end times are kept as the server's text. Nothing here parses them or checks
     * that start comes before end.
     */
    private String startTime;
    private String endTime;
    /**
     * In milliseconds, so a 90,000 ms stop lasted 1 minute 30 seconds.
     */
    private long duration;
    private long engineHours;
    private double spentFuel;
    private String address;

    public int getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getPositionId() {
        return positionId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEngineHours() {
        return engineHours;
    }

    public double getSpentFuel() {
        return spentFuel;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Replaces whatever address the record arrived with. Null is accepted.
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
