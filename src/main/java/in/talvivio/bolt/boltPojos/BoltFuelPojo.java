/*
 * Describes one fuel entry of a device: who entered it and when, the odometer, mileage, tank
 * litres, price, fuel and payment type, the amount paid, the litres bought and an optional bill
 * image name. Most values are strings, so callers parse them before doing arithmetic.
 */
package in.talvivio.bolt.boltPojos;

/**
 * One fuel entry of a device.
 */
public class BoltFuelPojo {

    /**
     * Id of the user who made the entry.
     */
    private String userId;
    private long timestamp;
    /**
     * The device id is an int here, unlike the string ids used in some other report objects.
     */
    private int deviceId;
    /**
     * Odometer in km at the entry.
     */
    private String totalDistance;
    /**
     * Mileage is stored as text, just as it was supplied.
     */
    private String mileage;
    /**
     * Litres in the tank after this fill (bought now plus the estimated rest).
     */
    private String fuelFilled;
    private String pricePerLitre;
    private String fuelType;
    /**
     * Amount paid for this fill.
     */
    private String lastFilled;
    private String lastFillDate;
    /**
     * Litres bought in this fill.
     */
    private String lastFuelFilled;
    private String paymentType;
    /**
     * Name of the bill image, empty when none.
     */
    private String filePath;

    public BoltFuelPojo() {
    }

    /**
     * Arguments follow the field order, and all of them except timestamp and deviceId are Strings.
     * That means swapped values, such as lastFilled (the amount paid) and lastFuelFilled (the
     * litres bought), still compile but end up in the wrong field.
     */
    public BoltFuelPojo(String userId, long timestamp, int deviceId, String totalDistance, String mileage, String fuelFilled, String pricePerLitre, String fuelType, String lastFilled, String lastFillDate, String lastFuelFilled, String paymentType, String filePath) {
        this.userId = userId;
        this.timestamp = timestamp;
        this.deviceId = deviceId;
        this.totalDistance = totalDistance;
        this.mileage = mileage;
        this.fuelFilled = fuelFilled;
        this.pricePerLitre = pricePerLitre;
        this.fuelType = fuelType;
        this.lastFilled = lastFilled;
        this.lastFillDate = lastFillDate;
        this.lastFuelFilled = lastFuelFilled;
        this.paymentType = paymentType;
        this.filePath = filePath;
    }

    public String getUserId() {
        return userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getMileage() {
        return mileage;
    }

    public String getFuelFilled() {
        return fuelFilled;
    }

    public String getPricePerLitre() {
        return pricePerLitre;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getLastFilled() {
        return lastFilled;
    }

    public String getLastFillDate() {
        return lastFillDate;
    }

    public String getLastFuelFilled() {
        return lastFuelFilled;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getFilePath() {
        return filePath;
    }
}
