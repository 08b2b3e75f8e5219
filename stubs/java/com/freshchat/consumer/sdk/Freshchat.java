// Stand-in for Freshchat's com.freshchat.consumer.sdk.Freshchat (freshchat-android, not served), a support-chat service:
// records the config, user, push token and messages it is given; showing conversations only logs.
package com.freshchat.consumer.sdk;

import android.content.Context;
import android.util.Log;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Freshchat {

    private static final String TAG = "Freshchat";
    private static Freshchat instance;
    private static final List<FreshchatMessage> SENT = Collections.synchronizedList(new ArrayList<>());
    private static final List<RemoteMessage> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private FreshchatConfig config;
    private FreshchatUser user;
    private FreshchatNotificationConfig notificationConfig;
    private String pushRegistrationToken;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) instance = new Freshchat();
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
        Log.i(TAG, "init " + config);
    }

    public FreshchatUser getUser() {
        if (user == null) user = new FreshchatUser();
        return user;
    }

    public void setUser(FreshchatUser user) throws MethodNotAllowedException {
        if (config == null) throw new MethodNotAllowedException("Freshchat is not initialised: call init() first");
        this.user = user;
    }

    public void setNotificationConfig(FreshchatNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    public FreshchatConfig getConfig() {
        return config;
    }

    public static List<FreshchatMessage> getSentMessages() {
        return new ArrayList<>(SENT);
    }

    /**
     * This stub only records and logs the message, whereas Freshchat's sendMessage sends it to the
     * support conversation.
     */
    public static void sendMessage(Context context, FreshchatMessage message) {
        SENT.add(message);
        Log.i(TAG, "message [" + message.getTag() + "] " + message.getMessage());
    }

    /**
     * This stub only logs, whereas Freshchat's showConversations opens the conversations screen.
     */
    public static void showConversations(Context context) {
        Log.i(TAG, "showConversations (no chat screen in this build)");
    }

    public static void showConversations(Context context, ConversationOptions options) {
        Log.i(TAG, "showConversations " + options + " (no chat screen in this build)");
    }

    /** A push is Freshchat's when its data names Freshchat as its source. */
    public static boolean isFreshchatNotification(RemoteMessage message) {
        String source = message.getData().get("source");
        return source != null && source.startsWith("freshchat");
    }

    /**
     * This stub only records and logs the push, whereas Freshchat's handleFcmMessage shows the
     * chat notification.
     */
    public static void handleFcmMessage(Context context, RemoteMessage message) {
        RECEIVED.add(message);
        Log.i(TAG, "push " + message.getData());
    }
}
