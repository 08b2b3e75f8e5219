/*
 * Checks, against the test backend, that positions pushed over the live socket reach the map, and
 * that the app opens a new socket after losing one. The first test waits for a socket and for the
 * "Car 1" marker, then pushes a position. It then closes the server's sockets and taps reconnect
 * on the banner that appears, and checks that a second push still moves the marker. The second
 * test stops and restarts the activity around a backend reset, then waits for a new session
 * request and a reopened socket before pushing.
 */
package in.talvivio.bolt.networks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Marker;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.managers.RealmManager;

public class SocketConnectionTest extends BoltTestCase {

    @Test
    public void pushedPositionMovesTheVehicleOnTheMap() {
        BoltMainActivity main = logInToMain().get();
        // The push below can only reach the app over a socket, so the test first waits until the
        // backend has recorded a socket request.
        waitFor("the live socket", 15000, () -> backend.lastRequest("socket") != null);
        waitFor("Car 1 on the map", 10000, () -> marker(main, "Car 1") != null);
        settle(500);

        backend.addPosition(1, 12.9611, 77.6387, 30, true);
        // The pushed latitude has to show up on the stored tracker of device 1 first, and only
        // then is the marker checked.
        waitFor("the pushed position", 10000, () -> RealmManager.getInstance().getTrackerByDeviceId(1).getLatitude() == 12.9611);
        waitFor("Car 1 to move", 10000, () -> marker(main, "Car 1").getPosition().latitude == 12.9611);
        assertEquals(77.6387, marker(main, "Car 1").getPosition().longitude, 1e-9);

        // the server closes the live updates: the banner says so and can be tapped to reconnect
        long sockets = sockets();
        backend.closeSockets();
        TextView banner = main.findViewById(R.id.text_socketDisconnection);
        View reconnect = main.findViewById(R.id.btn_connectSocketAgain);
        // A width above zero means the reconnect button has also been laid out, not only made
        // visible.
        waitFor("the disconnection banner", 10000, () -> banner.isShown() && reconnect.getWidth() > 0);
        assertEquals(main.getString(R.string.text_socket_disconnected), banner.getText().toString());
        reconnect.performClick();
        waitFor("a new socket", 15000, () -> sockets() == sockets + 1);
        assertFalse(banner.isShown());
        settle(500);

        // the new socket carries the next push to the map
        backend.addPosition(1, 12.9716, 77.5946, 30, true);
        waitFor("Car 1 to move again", 10000, () -> Math.abs(marker(main, "Car 1").getPosition().latitude - 12.9716) < 1e-9);
    }

    @Test
    public void expiredSessionCookieIsRenewedAndTheSocketReopened() throws Exception {
        ActivityController<BoltMainActivity> main = logInToMain();
        waitFor("the live socket", 15000, () -> backend.lastRequest("socket") != null);

        // the app goes to the background and the server forgets its session meanwhile
        main.pause().stop();
        settle(300);
        backend.reset();
        main.start().resume();

        // After the reset, the resumed app has to ask for a new session before its socket can be
        // reopened.
        waitFor("a renewed session", 15000, () -> backend.lastRequest("session") != null);
        waitFor("the reopened socket", 15000, () -> sockets() == 4);
        settle(500);
        backend.addPosition(1, 12.9611, 77.6387, 30, true);
        waitFor("the pushed position", 10000, () -> RealmManager.getInstance().getTrackerByDeviceId(1).getLatitude() == 12.9611);
    }

    /** How many live-updates sockets the app has opened. */
    private long sockets() {
        // Counts the backend's recorded requests keyed "socket". Each one is one socket the app
        // opened.
        return backend.requests().stream().filter(r -> r.key.equals("socket")).count();
    }

    /** The marker of the map tab with the title, or null. */
    private static Marker marker(BoltMainActivity main, String title) {
        // A one-element array lets the lambda below store the map, because a local variable
        // captured by a lambda must be effectively final.
        GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment mapFragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentByTag("map")
                .getChildFragmentManager().findFragmentById(R.id.map1);
        mapFragment.getMapAsync(ready -> map[0] = ready);
        // Idling the main looper runs the callbacks queued there, so a map callback posted to it
        // has run before map[0] is read. If no map has been handed over, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        if (map[0] == null) return null;
        // Returns the first marker whose title equals the given one. A marker with no title never
        // matches.
        for (Marker marker : map[0].getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }
}
