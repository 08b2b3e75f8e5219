/*
 * Holds the stored form of a photo marker. It keeps the vehicle's position and the user's position
 * separately, along with the photo download URLs and the time the marker was stored. The
 * no-argument constructor leaves every field at its default, while the full constructor sets all
 * ten at once. There are no setters.
 */
package in.talvivio.bolt.boltPojos;

import java.util.ArrayList;

/**
 * A photo marker as stored online: where it was dropped and the download urls of its photos.
 */
public class MarkerFirebasePojo {

    private String markerId;
    private String title;
    private String desc;
    private String deviceId;
    /**
     * Device and user coordinates are stored side by side, and nothing here requires them to
     * match.
     */
    private double deviceLat;
    private double deviceLng;
    private double userLat;
    private double userLng;
    /**
     * Download urls of the photos.
     */
    private ArrayList<String> imagePathList;
    /**
     * When the marker was stored, epoch ms.
     */
    private long timestamp;

    public MarkerFirebasePojo() {
    }

    /**
     * Takes ten values in a fixed order, including four doubles in a row, so swapping deviceLat
     * and userLat would still compile. The list is stored as given, not copied.
     */
    public MarkerFirebasePojo(String markerId, String title, String desc, String deviceId, double deviceLat, double deviceLng, double userLat, double userLng, ArrayList<String> imagePathList, long timestamp) {
        this.markerId = markerId;
        this.title = title;
        this.desc = desc;
        this.deviceId = deviceId;
        this.deviceLat = deviceLat;
        this.deviceLng = deviceLng;
        this.userLat = userLat;
        this.userLng = userLng;
        this.imagePathList = imagePathList;
        this.timestamp = timestamp;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public double getDeviceLat() {
        return deviceLat;
    }

    public double getDeviceLng() {
        return deviceLng;
    }

    public double getUserLat() {
        return userLat;
    }

    public double getUserLng() {
        return userLng;
    }

    public ArrayList<String> getImagePathList() {
        return imagePathList;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
