package in.talvivio.bolt.boltPojos;

/**
 * A loading or unloading record of a vehicle, sent as the body of loadUnloadRequest.
 */
public class BoltLoadUnloadRequestPojo {

    private String uniqueId;
    /**
     * 1 = loading, otherwise unloading.
     */
    private Integer loadingType;
    private int deviceId;
    /**
     * "yyyy-MM-dd HH:mm:ss"
     */
    private String startTimestamp;
    /**
     * Content uri of the start image.
     */
    private String startImg;
    /**
     * Content uri of the end image, null when none.
     */
    private String endImg;

    public BoltLoadUnloadRequestPojo() {
    }

    public BoltLoadUnloadRequestPojo(String uniqueId, Integer loadingType, int deviceId, String startTimestamp, String startImg, String endImg) {
        this.uniqueId = uniqueId;
        this.loadingType = loadingType;
        this.deviceId = deviceId;
        this.startTimestamp = startTimestamp;
        this.startImg = startImg;
        this.endImg = endImg;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Integer getLoadingType() {
        return loadingType;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public String getStartImg() {
        return startImg;
    }

    public String getEndImg() {
        return endImg;
    }
}
