/*
 * Tests sharing live location from the map. openLiveSharePrompt logs in, waits for Car 1's marker,
 * clicks it and the live-share button, and returns the hours prompt. When hours are given, the
 * share chooser must carry a link built on the token of the newest share the backend stored, and
 * the request must name device 1. When hours are left empty, a toast appears and no share request
 * is sent.
 */
package in.talvivio.bolt.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Marker;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;

public class ShareVehicleTest extends BoltTestCase {

    @Test
    public void liveLocationIsSharedAsTheLinkTheServerMade() {
        Dialog dialog = openLiveSharePrompt();
        ((EditText) dialog.findViewById(R.id.edt_sharePrompt)).setText("2");
        dialog.findViewById(R.id.text_okSharePrompt).performClick();

        waitFor("the share sheet", 10000, () -> {
            // Peeks rather than pops, so the chooser intent is still queued when it is read below.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("1", backend.lastRequest("getMultipleShare").query("deviceId"));
        String token;
        synchronized (backend) {
            JsonArray shares = backend.store().getAsJsonArray("shares");
            // The newest share is the last element of the backend's array.
            token = shares.get(shares.size() - 1).getAsJsonObject().get("token").getAsString();
        }
        // The shared text must be the fixed prefix followed by the token the server stored.
        assertEquals("https://tracker.example/v1/auth/live?token=" + token, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void liveLocationNeedsTheHours() {
        Dialog dialog = openLiveSharePrompt();
        dialog.findViewById(R.id.text_okSharePrompt).performClick();

        // With no hours entered, the prompt must refuse before any request is made.
        assertEquals("Please enter valid hours.", ShadowToast.getTextOfLatestToast());
        // lastRequest gives null here because no share request was recorded.
        assertNull(backend.lastRequest("getMultipleShare"));
    }

    /** Logs in, taps Car 1 on the map and its live-share button, and returns the hours prompt. */
    private Dialog openLiveSharePrompt() {
        BoltMainActivity main = logInToMain().get();
        waitFor("Car 1 on the map", 15000, () -> marker(main, "Car 1") != null);
        map(main).performMarkerClick(marker(main, "Car 1"));
        main.findViewById(R.id.layout_live_share).performClick();
        return shownDialogWith(R.id.edt_sharePrompt);
    }

    private static GoogleMap map(BoltMainActivity main) {
        SupportMapFragment mapFragment = (SupportMapFragment) main.getSupportFragmentManager().findFragmentByTag("map")
                .getChildFragmentManager().findFragmentById(R.id.map1);
        // A one-element array lets the callback lambda hand the map back, since it cannot assign
        // to a local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(ready -> map[0] = ready);
        // Idling the main looper runs the pending getMapAsync callback; if the map is not ready,
        // the result stays null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static Marker marker(BoltMainActivity main, String title) {
        GoogleMap map = map(main);
        // A null map makes the marker lookup return null, so the polling wait simply tries again.
        if (map == null) return null;
        for (Marker marker : map.getMarkers()) {
            // Returns the first marker whose title matches exactly.
            if (title.equals(marker.getTitle())) return marker;
        }
        return null;
    }

}
