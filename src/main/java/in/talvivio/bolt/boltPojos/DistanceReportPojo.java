package in.talvivio.bolt.boltPojos;

import java.util.ArrayList;

/**
 * Groups one device's per-day distance rows under that device's id and name. It can be created
 * empty and filled through setters, or created complete with the three-argument constructor.
 */
public class DistanceReportPojo {

    /**
     * The device id is a String here, unlike the int ids in the server records.
     */
    private String deviceId;
    private String deviceName;
    private ArrayList<DistancePojo> deviceDistanceList;

    public DistanceReportPojo() {
    }

    /**
     * Stores the reference to the given list, not a copy, so later changes to that list also
     * appear here.
     */
    public DistanceReportPojo(String deviceId, String deviceName, ArrayList<DistancePojo> deviceDistanceList) {
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.deviceDistanceList = deviceDistanceList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public ArrayList<DistancePojo> getDeviceDistanceList() {
        return deviceDistanceList;
    }

    public void setDeviceDistanceList(ArrayList<DistancePojo> deviceDistanceList) {
        this.deviceDistanceList = deviceDistanceList;
    }
}
