/*
 * Opens the dashboard as the tools tab does and checks its fleet counts against the test backend's
 * four vehicles. Tapping the ignition-on count starts the main screen, which is built from that
 * intent. There the vehicle list inside the "add_vehicle" fragment must hold only the vehicle in
 * that state.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltDashboardActivityTest extends BoltTestCase {

    /** The fleet counts, and a count opens the vehicle list filtered to that state. */
    @Test
    public void dashboardCountsOpenTheFilteredList() {
        logIn();
        // As the tools tab's "Dashboard" opens it.
        Intent intent = new Intent(app, BoltDashboardActivity.class).putExtra("SOURCE", "bolt_tools");
        BoltDashboardActivity dashboard = Robolectric.buildActivity(BoltDashboardActivity.class, intent).setup().get();
        settle(500);

        assertEquals("4", ((TextView) dashboard.findViewById(R.id.txt_total_vehicles)).getText().toString());
        // The ignition-on count is shown zero-padded to two digits, so one vehicle reads "01".
        assertEquals("01", ((TextView) dashboard.findViewById(R.id.txt_ignition_on)).getText().toString());

        dashboard.findViewById(R.id.layout_ignitionOnDash).performClick();
        // The tap starts the main screen with the filter in its intent, and the test builds the
        // main screen from that same intent.
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BoltMainActivity.class.getName(), next.getComponent().getClassName());
        BoltMainActivity main = Robolectric.buildActivity(BoltMainActivity.class, next).setup().get();
        settle(500);
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("add_vehicle").getView().findViewById(R.id.list_vehicles);
        // Only one vehicle has its ignition on, so the filtered list holds just Car 1.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Car 1", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text_vehicleName)).getText().toString());
    }

}
