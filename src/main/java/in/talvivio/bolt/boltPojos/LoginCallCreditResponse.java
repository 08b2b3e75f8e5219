package in.talvivio.bolt.boltPojos;

public class LoginCallCreditResponse {

    /**
     * "1" when the user may buy call credits.
     */
    private String callCreditActive;
    /**
     * Credit type the user buys, matched against BoltUserPaymentData.getType().
     */
    private String callCreditKey;

    public String getCallCreditActive() {
        return callCreditActive;
    }

    public String getCallCreditKey() {
        return callCreditKey;
    }
}
