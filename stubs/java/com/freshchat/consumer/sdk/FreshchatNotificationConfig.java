// Stand-in for Freshchat's com.freshchat.consumer.sdk.FreshchatNotificationConfig (freshchat-android, not served): how chat notifications look.
package com.freshchat.consumer.sdk;

/**
 * Only records each setting and returns itself for chaining; posts no notification.
 */
public class FreshchatNotificationConfig {

    private boolean soundEnabled;
    private int smallIcon;
    private int largeIcon;
    private String activityOnFinish;
    private int priority;

    public FreshchatNotificationConfig setNotificationSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
        return this;
    }

    public FreshchatNotificationConfig setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    public FreshchatNotificationConfig setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    public FreshchatNotificationConfig launchActivityOnFinish(String activityClassName) {
        this.activityOnFinish = activityClassName;
        return this;
    }

    public FreshchatNotificationConfig setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    @Override
    public String toString() {
        return "FreshchatNotificationConfig{sound=" + soundEnabled + ", smallIcon=" + smallIcon + ", largeIcon=" + largeIcon
                + ", onFinish=" + activityOnFinish + ", priority=" + priority + "}";
    }
}
