// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatConfig (freshchat-android, not served): app id, key and domain.
package com.freshchat.consumer.sdk;

/**
 * toString shows whether the key is set, not its value.
 */
public class FreshchatConfig {

    private final String appId;
    private final String appKey;
    private String domain;

    public FreshchatConfig(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public FreshchatConfig setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    @Override
    public String toString() {
        return "FreshchatConfig{appId=" + appId + ", appKey=" + (appKey == null ? "none" : "set") + ", domain=" + domain + "}";
    }
}
