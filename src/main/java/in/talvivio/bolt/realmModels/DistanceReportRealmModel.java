/*
 * Stores one distance report row in Realm, converted from the API pojo. The start time string
 * becomes a Unix value through a helper with a fixed date pattern. The distance string is parsed
 * and divided by 1000.
 */
package in.talvivio.bolt.realmModels;

import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.helper.BoltCommonMethods;

import io.realm.RealmObject;

public class DistanceReportRealmModel extends RealmObject {

    private String deviceId;
    private long dateTime;
    private double distance;
    private String deviceName;

    public DistanceReportRealmModel() {

    }

    public DistanceReportRealmModel(BoltDistanceReportPojo distanceReportPojo) {
        setDeviceId(distanceReportPojo.getDeviceId());
        setDateTime(BoltCommonMethods.getUnix(distanceReportPojo.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
        // A null or empty distance leaves the field at its default 0.0; otherwise, for example,
        // "2500" is stored as 2.5. A non-numeric string makes parseDouble throw
        // NumberFormatException.
        if (distanceReportPojo.getDistance() != null && !distanceReportPojo.getDistance().isEmpty()){
            setDistance(Double.parseDouble(distanceReportPojo.getDistance()) / 1000);
        }
        setDeviceName(distanceReportPojo.getDeviceName());
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
