package in.talvivio.bolt.boltPojos;

/**
 * One photo of a marker.
 */
public class MarkerImageDataPojo {

    private String id;
    private String imageName;
    /**
     * Content uri of the photo on the phone.
     */
    private String filePath;
    private String markerId;
    /**
     * Download url once uploaded, null before.
     */
    private String uploadPath;

    public MarkerImageDataPojo(String id, String imageName, String filePath, String markerId) {
        this.id = id;
        this.imageName = imageName;
        this.filePath = filePath;
        this.markerId = markerId;
    }

    public String getId() {
        return id;
    }

    public String getImageName() {
        return imageName;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getMarkerId() {
        return markerId;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }
}
