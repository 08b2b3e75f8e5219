/*
 * Drives the notification filter end to end: it logs in, opens the filter screen by tapping its
 * settings row, flips one switch, and then checks three things. These are the request the fake
 * backend recorded, the user record it stored, and what a fresh screen shows. Each step is
 * followed by settle or waitFor, because the activity's network calls finish outside the test's
 * own steps. switchOf finds a row's toggle by its visible label, so it only sees rows the
 * RecyclerView has laid out.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class NotificationFilterActivityTest extends BoltTestCase {

    @Test
    public void aTypeTurnedOffIsSentToTheServerAndStaysOff() {
        logIn();
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class).setup().get();
        settle(200);
        // getNextStartedActivity consumes one intent per call, so this loop empties the queue. The
        // next intent read is then the one the notification-type row starts, not one left from
        // login or the settings screen.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }
        settings.findViewById(R.id.layout_notificationType).performClick();
        settle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationFilterActivity.class.getName(), started.getComponent().getClassName());

        NotificationFilterActivity filter = Robolectric.buildActivity(NotificationFilterActivity.class, started).setup().get();
        settle(200);
        // Ignition on starts checked and Power off unchecked, which shows that the toggles reflect
        // the loaded settings rather than a single default.
        ToggleButton ignitionOn = switchOf(filter, "Ignition on");
        assertTrue(ignitionOn.isChecked());
        assertFalse("the server's choice is shown", switchOf(filter, "Power off").isChecked());
        ignitionOn.performClick();
        // The request is sent asynchronously, so this polls the backend's recorded requests for up
        // to 10 s.
        waitFor("the filter to be sent", 10000, () -> backend.lastRequest("setNotificationStatus") != null);

        JsonObject sent = backend.lastRequest("setNotificationStatus").json().getAsJsonObject();
        // The payload carries every type, not only the changed one: ignition on is now false,
        // while ignition off and power off keep the values they were loaded with.
        assertFalse(sent.get("notify_ignitionOn").getAsBoolean());
        assertTrue(sent.get("notify_ignitionOff").getAsBoolean());
        assertFalse(sent.get("notify_powerOff").getAsBoolean());
        // The store is read while holding the backend's monitor, the same lock that attributes()
        // in the vehicle documents test takes before reading it.
        synchronized (backend) {
            JsonObject user = backend.store().getAsJsonArray("users").get(0).getAsJsonObject();
            assertFalse(user.getAsJsonObject("notifications").get("notify_ignitionOn").getAsBoolean());
        }

        // A second instance is built from the same intent and loads its state anew, so an
        // unchecked switch here shows that the change was stored and is not just left over in the
        // first screen.
        NotificationFilterActivity again = Robolectric.buildActivity(NotificationFilterActivity.class, started).setup().get();
        settle(200);
        assertFalse(switchOf(again, "Ignition on").isChecked());
    }

    /**
     * Searches only the RecyclerView's attached children, so a row that is not laid out counts as
     * missing and fails with its label. contentEquals compares the label with the CharSequence
     * without converting it to a String.
     */
    private static ToggleButton switchOf(NotificationFilterActivity filter, String label) {
        RecyclerView list = filter.findViewById(R.id.list_notificationFilter);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (label.contentEquals(((TextView) row.findViewById(R.id.text_notificationFilterName)).getText())) {
                return row.findViewById(R.id.toggle_notificationFilter);
            }
        }
        throw new AssertionError("no row " + label + " shown");
    }

}
