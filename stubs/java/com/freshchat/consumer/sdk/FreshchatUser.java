// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatUser (freshchat-android, not served): the chat user's name and phone.
package com.freshchat.consumer.sdk;

/**
 * Only records the name and phone parts; returns itself for chaining.
 */
public class FreshchatUser {

    private String firstName;
    private String phoneCountryCode;
    private String phone;

    public FreshchatUser setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public FreshchatUser setPhone(String countryCode, String phone) {
        this.phoneCountryCode = countryCode;
        this.phone = phone;
        return this;
    }

    @Override
    public String toString() {
        return "FreshchatUser{firstName=" + firstName + ", phone=" + phoneCountryCode + " " + phone + "}";
    }
}
