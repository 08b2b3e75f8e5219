/*
 * Checks that the add-vehicle page leads to the tracker-info screen, and that screen leads to the
 * help screen.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltTrackerInfoActivityTest extends BoltTestCase {

    /** "Add vehicle" explains how a tracker is linked and leads to the support contacts. */
    @Test
    public void addVehicleLeadsToSupport() {
        BoltMainActivity main = logIn();
        main.findViewById(2131362691).performClick();
        settle(300);
        // The page is the fragment tagged "add_vehicle", which the previous click shows.
        main.getSupportFragmentManager().findFragmentByTag("add_vehicle").getView().findViewById(R.id.img_addVehicle).performClick();

        BoltTrackerInfoActivity screen = waitForActivity(BoltTrackerInfoActivity.class, 5000);
        assertEquals(app.getString(R.string.text_add_vehicle),
                ((android.widget.TextView) screen.findViewById(R.id.text_headerDefault)).getText().toString());
        screen.findViewById(R.id.btn_contactSupport).performClick();
        // Reads the intent the screen started, not the app-wide queue.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoltHelpActivity.class.getName(), next.getComponent().getClassName());
    }

}
