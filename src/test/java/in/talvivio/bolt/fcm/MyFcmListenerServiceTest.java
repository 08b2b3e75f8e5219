/*
 * Drives the push-message service the way Firebase delivers a message. Each test builds a data
 * bundle, hands it to a newly set-up service, and then reads the shadow notification manager's
 * list to see what was posted. Login state and the notification choice saved in SessionManager
 * last for the whole test, so the order of steps matters: whatever is set before a push decides
 * whether that push is shown. The token test calls onNewToken directly and checks both the token
 * stored on the phone and the user record on the test backend.
 */
package in.talvivio.bolt.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.SessionManager;

public class MyFcmListenerServiceTest extends BoltTestCase {

    @Test
    public void alertPushIsShownAsANotification() {
        // The later assertions expect a notification only because a session exists; the second
        // test shows app alerts are dropped before login.
        logInToMain();
        push("eventType", "ignitionOn", "message", "Car 1: ignition on", "deviceId", "1", "vehicleName", "Car 1");

        // onlyNotification asserts there is exactly one notification, so a second post from the
        // same push would fail here.
        Notification shown = onlyNotification();
        assertEquals(app.getString(R.string.bolt_message), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Car 1: ignition on", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void alertsFollowTheLoginAndTheUsersNotificationChoice() {
        // not logged in: app alerts are ignored, support-chat messages still shown
        push("eventType", "ignitionOn", "message", "Car 1: ignition on", "deviceId", "1");
        assertTrue(notifications().isEmpty());
        push("source", "freshchat_user", "user_name", "Asha (support)", "body", "How can we help?");
        assertEquals("Asha (support)", onlyNotification().extras.getString(Notification.EXTRA_TITLE));
        // Clearing the shown notifications resets the count, so each later onlyNotification check
        // sees only the pushes that follow.
        notificationManager().cancelAll();

        logInToMain();
        // a message for a group with custom content is dropped
        push("eventType", "ignitionOn", "message", "group message", "deviceId", "1", "custom", "1", "grp", "7");
        assertTrue(notifications().isEmpty());

        // notifications turned off: ordinary alerts are silent, SOS still comes through
        SessionManager.getInstance(app).setNotificationChoice(false);
        push("eventType", "overspeed", "message", "Car 1: overspeed", "deviceId", "1");
        assertTrue(notifications().isEmpty());
        // This push yields exactly one notification because the overspeed push just before it
        // posted none.
        push("eventType", "sos", "message", "Watch 4: SOS", "deviceId", "4");
        assertEquals("Watch 4: SOS", onlyNotification().extras.getString(Notification.EXTRA_TEXT));

        // a power cut also raises the alarm dialog on the open main screen
        push("eventType", "powerCut", "message", "Truck 2: power cut", "deviceId", "2");
        // The power-cut step checks only that the dialog holding the power-cut message view is
        // showing, not the notification count.
        assertTrue(shownDialogWith(R.id.text_powercutAlertMsg).isShowing());
    }

    @Test
    public void refreshedTokenIsSentToTheServerWhileNotificationsAreOn() throws Exception {
        logInToMain();
        MyFcmListenerService service = Robolectric.setupService(MyFcmListenerService.class);

        SessionManager.getInstance(app).setNotificationChoice(false);
        // Deleting the instance id makes getToken return a fresh token, so first and second differ
        // and the server check cannot pass on a stale value.
        String first = newToken();
        service.onNewToken(first);
        // A fixed wait is used instead of waitFor because the expected outcome is that nothing
        // reaches the server, which cannot be polled for.
        settle(500);
        assertEquals(first, SessionManager.getInstance(app).getGCMToken());
        assertNotEquals(first, pushTokenOnServer());

        SessionManager.getInstance(app).setNotificationChoice(true);
        String second = newToken();
        service.onNewToken(second);
        // The token reaches the server asynchronously, so the check polls for up to 5 seconds.
        waitFor("the token on the server", 5000, () -> second.equals(pushTokenOnServer()));
        // The upload must go through the sendLoginResponse request and carry the logged-in user's
        // name.
        assertEquals(USER, backend.lastRequest("sendLoginResponse").json().getAsJsonObject().get("userName").getAsString());
    }

    // ---- helpers ----

    /** A push with the given data (key, value, ...) as Firebase hands it to the service. */
    private void push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Keys and values alternate, so the argument count must be even; an odd count throws on
        // the last key's missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Each push gets a new service instance, so only app-wide state such as the session and
        // the notification manager carries over between pushes.
        Robolectric.setupService(MyFcmListenerService.class).onMessageReceived(new RemoteMessage(data));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    private Notification onlyNotification() {
        List<Notification> all = notifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    /** Firebase issues a new token (the old one is dropped). */
    private static String newToken() throws Exception {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        return FirebaseInstanceId.getInstance().getToken();
    }

    private String pushTokenOnServer() {
        // Holds the backend's lock while walking its store, as the other helpers do, so the users
        // array is read in one consistent state.
        synchronized (backend) {
            for (com.google.gson.JsonElement user : backend.store().getAsJsonArray("users")) {
                if (USER.equals(user.getAsJsonObject().get("email").getAsString())) {
                    // Returns null both when the user has no pushToken and when no user has the
                    // test email; the earlier assertNotEquals passes in either case.
                    return user.getAsJsonObject().has("pushToken") ? user.getAsJsonObject().get("pushToken").getAsString() : null;
                }
            }
        }
        return null;
    }

}
