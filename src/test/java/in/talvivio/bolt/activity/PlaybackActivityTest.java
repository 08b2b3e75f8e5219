/*
 * Replays a vehicle's route in the playback screen and checks the drawn line, the total distance
 * and the vehicle name against a known three-point drive. The intent carries two days and a 00:00
 * to 12:00 window, in the shape the date dialog hands over, and the test then waits up to 15 s for
 * the map's first polyline. km recomputes the expected distance with the same Android distance
 * call. map obtains the GoogleMap by idling the main looper so the async callback runs.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.LatLng;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class PlaybackActivityTest extends BoltTestCase {

    @Test
    public void replayDrawsThePathOfTheChosenDaysWithItsDistance() {
        logInToMain(); // waits until the vehicles are stored
        // the last two days up to noon (as the map's date dialog hands them over): Car 1 drove yesterday morning
        Calendar day = Calendar.getInstance();
        // Goes back two days and then one forward, so first is the day before yesterday and second
        // is yesterday; both are built from the same Calendar.
        day.add(Calendar.DAY_OF_MONTH, -2);
        CalendarDay first = CalendarDay.from(day);
        day.add(Calendar.DAY_OF_MONTH, 1);
        CalendarDay second = CalendarDay.from(day);
        Intent intent = new Intent(app, PlaybackActivity.class)
                .putParcelableArrayListExtra("dates", new ArrayList<>(Arrays.asList(first, second)))
                .putExtra("startTime", "00:00")
                .putExtra("endTime", "12:00")
                .putExtra("deviceId", 1);
        ActivityController<PlaybackActivity> controller = Robolectric.buildActivity(PlaybackActivity.class, intent).setup();
        screens.add(controller);
        PlaybackActivity playback = controller.get();

        List<LatLng> drive = Arrays.asList(new LatLng(12.9716, 77.5946), new LatLng(12.98, 77.605), new LatLng(12.99, 77.62));
        GoogleMap map = map(playback);
        waitFor("the replayed path", 15000, () -> !map.getPolylines().isEmpty());
        assertEquals(drive, map.getPolylines().get(0).getPoints());
        // The expected text sums the kilometres and formats them with at most two decimals,
        // dropping trailing zeros, then appends " Km". For example, 3.14159 becomes "3.14 Km" and
        // 2.50 becomes "2.5 Km".
        assertEquals(new DecimalFormat("#.##").format(km(drive)) + " Km", text(playback, R.id.text_playbackTotalDistance));
        assertEquals("Car 1", text(playback, R.id.text_playbackVehicleName));
        // The count of getPlaybackPath requests, 2, matches the number of dates passed in the
        // intent.
        assertEquals(2, backend.requests().stream().filter(r -> r.key.equals("getPlaybackPath")).count());
    }

    /**
     * Sums the lengths of segments between consecutive points. distanceBetween writes metres into
     * results[0], which are divided by 1000. A list of fewer than two points gives 0.
     */
    private static double km(List<LatLng> points) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            float[] metres = new float[1];
            Location.distanceBetween(points.get(i - 1).latitude, points.get(i - 1).longitude, points.get(i).latitude, points.get(i).longitude, metres);
            km += metres[0] / 1000.0;
        }
        return km;
    }

    private static String text(PlaybackActivity playback, int id) {
        return ((TextView) playback.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(PlaybackActivity playback) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) playback.getSupportFragmentManager().findFragmentById(R.id.map1)).getMapAsync(ready -> map[0] = ready);
        // Idling the main looper lets the getMapAsync callback run before returning; if the map is
        // not ready by then, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
