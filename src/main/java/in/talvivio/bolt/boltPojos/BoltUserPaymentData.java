package in.talvivio.bolt.boltPojos;

/**
 * Price of one call credit for a credit type.
 */
public class BoltUserPaymentData {

    private String type;
    private double rate;

    public String getType() {
        return type;
    }

    public double getRate() {
        return rate;
    }
}
