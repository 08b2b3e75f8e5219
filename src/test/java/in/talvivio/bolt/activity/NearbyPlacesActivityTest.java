/*
 * Checks that the nearby-places screen lists five kinds of place and that tapping one opens a view
 * intent that searches for that kind around the selected vehicle's position.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.SessionManager;

public class NearbyPlacesActivityTest extends BoltTestCase {

    @Test
    public void tappingAKindOfPlaceSearchesForItAroundTheVehicle() {
        logInToMain(); // waits until the vehicles and their positions are stored
        // Car 1 chosen in the vehicle list, whose map menu opens this screen
        SessionManager.getInstance(app).saveSelectedDeviceIdList("[1]");
        ActivityController<NearbyPlacesActivity> controller = Robolectric.buildActivity(NearbyPlacesActivity.class).setup();
        screens.add(controller);
        RecyclerView list = controller.get().findViewById(R.id.list_nearbyPlaces);

        List<String> kinds = new ArrayList<>();
        // Only laid-out children are read; all five kinds must be shown at once for the list to
        // match.
        for (int i = 0; i < list.getChildCount(); i++) {
            kinds.add(((TextView) list.getChildAt(i).findViewById(R.id.text_rowItem)).getText().toString());
        }
        assertEquals(Arrays.asList("Gas station", "Restroom", "Restaurant", "Medical facility", "Police station"), kinds);
        list.getChildAt(0).performClick();

        // The search is read from the app-wide queue of started activities.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        String place = search.getData().toString();
        // The URI carries the kind with its space encoded as %20, and Car 1's position
        // 12.945,77.61.
        assertTrue(place, place.contains("Gas%20station") && place.contains("12.945,77.61"));
    }
}
