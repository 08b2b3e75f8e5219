/*
 * Holds one device's distance entry: id, name, start time and distance, all as strings.
 */
package in.talvivio.bolt.boltPojos;

public class BoltDistanceReportPojo {

    private String deviceId;
    private String deviceName;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String startTime;
    /**
     * Metres, as text.
     */
    private String distance;

    /**
     * The empty constructor allows creation before the fields are filled; the other constructor
     * sets all four fields in the order they are declared.
     */
    public BoltDistanceReportPojo() {
    }

    public BoltDistanceReportPojo(String deviceId, String deviceName, String startTime, String distance) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.startTime = startTime;
        this.distance = distance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getDistance() {
        return distance;
    }
}
