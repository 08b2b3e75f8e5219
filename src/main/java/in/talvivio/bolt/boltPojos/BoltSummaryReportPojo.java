/*
 * Holds one day's summary row and can be changed freely, since every field has both a getter and a
 * setter. The same class therefore serves both for rows read from the server and for rows built
 * field by field for days without data. Coordinates are kept as text, while speeds, distance and
 * fuel are doubles, so callers must parse the coordinates before doing any arithmetic with them.
 */
package in.talvivio.bolt.boltPojos;

/**
 * One day's summary of a device. Rows for days without data are built locally and flagged
 * manuallyGenerated.
 */
public class BoltSummaryReportPojo {

    private int deviceId;
    private String deviceName;
    /**
     * The start of the summarized period, held as plain text. Nothing here parses it, checks its
     * format, or compares it with endTime.
     */
    private String startTime;
    /**
     * "yyyy-MM-dd HH:mm:ss" or ISO text.
     */
    private String endTime;
    /**
     * Start and end coordinates are Strings, not numbers. A row built with the no-argument
     * constructor keeps all four as null until their setters run.
     */
    private String startLat;
    private String startLon;
    private String endLat;
    private String endLon;
    private String startAddress;
    private String endAddress;
    private double averageSpeed;
    private double distance;
    private double maxSpeed;
    private double spentFuel;
    /**
     * Stored as an int, unlike the long durations in the stop and trip records, so this field
     * cannot hold values above 2,147,483,647.
     */
    private int engineHours;
    /**
     * Defaults to false, so a row counts as server data unless setManuallyGenerated(true) is
     * called on it.
     */
    private boolean manuallyGenerated;

    /**
     * Leaves every field at its Java default: null for text, 0 or 0.0 for numbers, and false for
     * the flag. A placeholder row gets only the values its caller sets afterwards.
     */
    public BoltSummaryReportPojo() {
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getStartLon() {
        return startLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getEndLon() {
        return endLon;
    }

    public void setEndLon(String endLon) {
        this.endLon = endLon;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getSpentFuel() {
        return spentFuel;
    }

    public void setSpentFuel(double spentFuel) {
        this.spentFuel = spentFuel;
    }

    public int getEngineHours() {
        return engineHours;
    }

    public void setEngineHours(int engineHours) {
        this.engineHours = engineHours;
    }

    public boolean isManuallyGenerated() {
        return manuallyGenerated;
    }

    public void setManuallyGenerated(boolean manuallyGenerated) {
        this.manuallyGenerated = manuallyGenerated;
    }
}
