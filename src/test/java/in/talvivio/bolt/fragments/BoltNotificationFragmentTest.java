/*
 * Logs in, opens the notifications tab and waits until its list holds at least four rows. It then
 * checks that the empty-state text is hidden and that the events request asked for device 1. Last,
 * it renders each adapter position into a fresh view holder to read its title and message, and
 * compares the first four rows with the expected order.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;

public class BoltNotificationFragmentTest extends BoltTestCase {

    @Test
    public void notificationsTabShowsTheServersEventsNewestFirst() {
        BoltMainActivity main = logIn();
        settle(500);
        main.findViewById(R.id.layout_notifications).performClick();
        settle(100);
        // Four rows are the minimum because the comparison below takes subList(0, 4), which throws
        // with fewer rows.
        waitFor("the notifications", 10000, () -> {
            RecyclerView list = main.findViewById(R.id.list_notifications);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() >= 4;
        });
        RecyclerView list = main.findViewById(R.id.list_notifications);
        assertEquals(View.GONE, main.findViewById(R.id.text_noNotifications).getVisibility());
        // queryParameterValues gives every deviceId value, so this passes even when the request
        // lists more devices than 1.
        assertTrue(backend.lastRequest("reports/events").url.queryParameterValues("deviceId").contains("1"));

        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding a new holder for each position yields text for rows the RecyclerView has not
            // laid out on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView.findViewById(R.id.text_notificationTitle)).getText() + ": "
                    + ((TextView) holder.itemView.findViewById(R.id.text_notificationMessage)).getText());
        }
        // Only the first four rows are compared, so any older events the adapter holds beyond them
        // do not affect the result.
        assertEquals(List.of("Car 1: Ignition on", "Car 1: Ignition off", "Car 1: Geofence exit - Office", "Car 1: Ignition on"),
                rows.subList(0, 4));
    }

}
