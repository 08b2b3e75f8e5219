/*
 * Holds one fuel entry and can only be read: each snake_case field has a matching camelCase
 * getter, and there are no setters. Every value except device_id is a String, so callers must
 * parse distances, litres, prices and amounts themselves.
 */
package in.talvivio.bolt.boltPojos;

/**
 * A fuel entry as the server stores it: the fields saveDeviceFuelRequest sends.
 */
public class FuelDetailsResponsePojo {

    /**
     * The device id is an int, while user_id is text.
     */
    private int device_id;
    private String user_id;
    /**
     * "yyyy-MM-dd HH:mm:ss" UTC
     */
    private String timestamp;
    /**
     * Distance, mileage, litres, price and amount are all stored as text exactly as received. An
     * empty or non-numeric value passes through unchanged, since nothing here parses or checks it.
     */
    private String total_distance;
    private String mileage;
    private String fuel_filled;
    private String price_per_litre;
    private String fuel_type;
    private String payment_type;
    private String image_name;
    private String amount;

    public int getDeviceId() {
        return device_id;
    }

    public String getUserId() {
        return user_id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTotalDistance() {
        return total_distance;
    }

    public String getMileage() {
        return mileage;
    }

    public String getFuelFilled() {
        return fuel_filled;
    }

    public String getPricePerLitre() {
        return price_per_litre;
    }

    public String getFuelType() {
        return fuel_type;
    }

    public String getPaymentType() {
        return payment_type;
    }

    public String getImageName() {
        return image_name;
    }

    public String getAmount() {
        return amount;
    }
}
