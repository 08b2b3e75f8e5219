/*
 * Holds a photo marker on the phone before it is sent. It keeps the photo entries themselves
 * rather than URLs, and only the image list can be replaced after construction. Its id, title,
 * description, device id and both coordinate pairs match the fields of MarkerFirebasePojo, which
 * holds URLs and a timestamp in place of photo entries.
 */
package in.talvivio.bolt.boltPojos;

import java.util.ArrayList;

/**
 * A photo marker dropped at a vehicle, kept until it is sent.
 */
public class MarkerImagePojo {

    private String markerId;
    /**
     * Each entry carries its own content URI and, once uploaded, its download URL. setImageList
     * replaces the whole list rather than editing it in place.
     */
    private ArrayList<MarkerImageDataPojo> imageList;
    private double userLat;
    private double userLng;
    private double deviceLat;
    private double deviceLng;
    private String deviceId;
    private String title;
    private String desc;

    /**
     * The user coordinates come before the device coordinates here, which is the reverse of the
     * MarkerFirebasePojo constructor. Keep that in mind when converting between the two.
     */
    public MarkerImagePojo(String markerId, ArrayList<MarkerImageDataPojo> imageList, double userLat, double userLng, double deviceLat, double deviceLng, String deviceId, String title, String desc) {
        this.markerId = markerId;
        this.imageList = imageList;
        this.userLat = userLat;
        this.userLng = userLng;
        this.deviceLat = deviceLat;
        this.deviceLng = deviceLng;
        this.deviceId = deviceId;
        this.title = title;
        this.desc = desc;
    }

    public String getMarkerId() {
        return markerId;
    }

    public ArrayList<MarkerImageDataPojo> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<MarkerImageDataPojo> imageList) {
        this.imageList = imageList;
    }

    public double getUserLat() {
        return userLat;
    }

    public double getUserLng() {
        return userLng;
    }

    public double getDeviceLat() {
        return deviceLat;
    }

    public double getDeviceLng() {
        return deviceLng;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
