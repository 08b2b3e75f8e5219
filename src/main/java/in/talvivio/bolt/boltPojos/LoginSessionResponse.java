/*
 * Holds the login reply and can only be read. The nested attributes and callCreditResponse objects
 * stay null when the reply omits them, so callers must check before reading countryCode or the
 * call-credit fields.
 */
package in.talvivio.bolt.boltPojos;

/**
 * The vendor's answer to a login: user details the app keeps in the session.
 */
public class LoginSessionResponse {

    private Attributes attributes;
    /**
     * The group id is held as text here.
     */
    private String groupId;
    private String loginType;
    private LoginCallCreditResponse callCreditResponse;

    public Attributes getAttributes() {
        return attributes;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getLoginType() {
        return loginType;
    }

    public LoginCallCreditResponse getCallCreditResponse() {
        return callCreditResponse;
    }

    public static class Attributes {

        private String countryCode;

        public String getCountryCode() {
            return countryCode;
        }
    }
}
