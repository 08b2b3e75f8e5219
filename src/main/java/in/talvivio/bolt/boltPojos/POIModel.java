package in.talvivio.bolt.boltPojos;

/**
 * A point of interest of the user.
 */
public class POIModel {

    private String id;
    private String lat;
    private String lng;
    private String type;
    private String address;
    private String title;
    private String description;
    /**
     * Download url of its photo, may be "" or "null".
     */
    private String image;

    public String getId() {
        return id;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getType() {
        return type;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
