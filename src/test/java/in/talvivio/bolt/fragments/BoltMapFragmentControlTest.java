/*
 * Exercises the device controls reachable from the map after logging in. Each test opens one
 * device by tapping its marker, triggers a control (the immobilizer switch, a finder menu button,
 * the watch's real-time switch or the call button), and then checks the commands the test backend
 * recorded together with the toast or alert the app shows. openVehicle finds the marker by parsing
 * each marker's snippet as an InfoWindowPojo and matching the device id. sentText reads the text
 * of a custom command and asserts its channel and type along the way. Device 1 is the car and
 * device 4 the watch.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;

/** Vehicle and watch controls that start on the map. */
public class BoltMapFragmentControlTest extends BoltTestCase {

    /** Immobilizing, with the 10-second gate: a second request within 10 s is refused. */
    @Test
    public void immobilizeSendsEngineStopAndASecondRequestWithinTenSecondsIsRefused() {
        BoltMainActivity main = logIn();
        BoltMapFragment map = openVehicle(main, 1);

        // The immobilizer switch of the vehicle panel (the footer the "MAXXTRAK" build shows).
        map.getView().findViewById(R.id.toggleImmobilize).performClick();
        // The switch first asks for confirmation, and pressing the positive button of that alert
        // is what sends the command.
        click(app.getString(R.string.alert_are_you_sure), DialogInterface.BUTTON_POSITIVE);
        // The wait ends once the backend holds exactly one command.
        waitFor("engineStop", 10000, () -> backend.commands().size() == 1);
        waitForToast("Car 1 " + app.getString(R.string.toast_is_immobilized));

        JsonObject command = backend.commands().get(0);
        // Immobilizing goes out on the owlMode channel as an engineStop rather than as a custom
        // text, so sentText is not used here.
        assertEquals("owlMode", command.get("channel").getAsString());
        assertEquals(1, command.get("deviceId").getAsInt());
        assertEquals("engineStop", command.get("type").getAsString());
        assertEquals("Car 1 " + app.getString(R.string.toast_is_immobilized), ShadowToast.getTextOfLatestToast());

        // This second tap comes right after the first command, well inside the 10-second window,
        // so the Wait alert appears instead of the confirmation.
        map.getView().findViewById(R.id.toggleImmobilize).performClick();
        settle(300);
        assertEquals("Please wait 10 sec before using this feature again.", shadowOf(shownAlert("Wait")).getMessage().toString());
        // The count stays at 1, showing the refused request never reached the server.
        assertEquals(1, backend.commands().size());
    }

    /** The car finder of a gt06 tracker sends "find#". */
    @Test
    public void carFinderSendsFindCommand() {
        BoltMainActivity main = logIn();
        BoltMapFragment map = openVehicle(main, 1);

        FloatingActionButton finder = menuButton(map, R.string.text_car_finder);
        assertEquals(View.VISIBLE, finder.getVisibility());
        finder.performClick();
        // The finder also asks for confirmation, in an alert titled with the finder's own name.
        click(app.getString(R.string.text_car_finder), DialogInterface.BUTTON_POSITIVE);
        waitFor("find#", 10000, () -> backend.commands().size() == 1);
        waitForToast("Car finder command sent successfully.");

        assertEquals("find#", sentText(0));
        assertEquals(1, backend.commands().get(0).get("deviceId").getAsInt());
        assertEquals("Car finder command sent successfully.", ShadowToast.getTextOfLatestToast());
    }

    /** The watch finder sends "FIND" to the watch and says so. */
    @Test
    public void watchFinderSendsFindToTheWatch() {
        BoltMainActivity main = logIn();
        BoltMapFragment map = openVehicle(main, 4);

        FloatingActionButton finder = menuButton(map, R.string.text_watch_finder);
        assertEquals(View.VISIBLE, finder.getVisibility());
        finder.performClick();
        // The watch finder needs no confirmation step; the tap alone sends the command.
        waitFor("FIND", 10000, () -> backend.commands().size() == 1);
        // waitFor returns as soon as the command is recorded, so this settle gives the success
        // alert time to appear.
        settle(300);

        assertEquals("FIND", sentText(0));
        assertEquals(4, backend.commands().get(0).get("deviceId").getAsInt());
        assertEquals(app.getString(R.string.text_watch_find_command_success_msg),
                shadowOf(shownAlert(app.getString(R.string.text_watch_find_command))).getMessage().toString());
    }

    /** The watch sheet's real-time switch sends "UPLOAD,60" and shows the mode enabled. */
    @Test
    public void watchSheetRealTimeSwitchSendsUploadCommand() {
        BoltMainActivity main = logIn();
        BoltMapFragment map = openVehicle(main, 4);

        map.getView().findViewById(R.id.toggle_realTimeStatusBottomSheet).performClick();
        waitFor("UPLOAD,60", 10000, () -> backend.commands().size() == 1);
        waitForToast("Real time care mode enabled.");

        assertEquals("UPLOAD,60", sentText(0));
        assertEquals(4, backend.commands().get(0).get("deviceId").getAsInt());
        assertEquals("Real time care mode enabled.", ShadowToast.getTextOfLatestToast());
        // After the command succeeds, the status text under the switch must read the enabled
        // string.
        assertEquals(app.getString(R.string.text_enabled),
                ((TextView) map.getView().findViewById(R.id.text_realTimeStatusBottomSheet)).getText().toString());
    }

    /** Calling the watch dials the SIM number the server has for it. */
    @Test
    public void callWatchDialsItsSimNumber() {
        synchronized (backend) {
            // Gives the fourth device in the store a phone number before login, so the app loads
            // it with the device list; the test relies on index 3 being device 4.
            backend.store().getAsJsonArray("devices").get(3).getAsJsonObject().addProperty("phone", "5555550114");
        }
        BoltMainActivity main = logIn();
        BoltMapFragment map = openVehicle(main, 4);

        map.getView().findViewById(R.id.image_callWatch).performClick();

        // nextStarted skips other started activities and returns the first one with the call
        // action.
        Intent call = nextStarted(Intent.ACTION_CALL);
        assertEquals("tel:5555550114", call.getDataString());
    }

    // ---- helpers ----

    /** Taps the vehicle's marker on the map tab, as a user opens a vehicle, and returns the map. */
    private BoltMapFragment openVehicle(BoltMainActivity main, int deviceId) {
        BoltMapFragment fragment = (BoltMapFragment) main.getSupportFragmentManager().findFragmentByTag("map");
        // One-element arrays let the lambdas, which can capture only effectively final locals,
        // hand back the map and the marker.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map1)).getMapAsync(m -> map[0] = m);
        // getMapAsync delivers the map through a callback, so the test waits until that callback
        // has run.
        waitFor("map", 10000, () -> map[0] != null);
        Marker[] marker = new Marker[1];
        // Markers are built from server data, so this polls for up to 20 s until the device's
        // marker appears.
        waitFor("marker of device " + deviceId, 20000, () -> {
            for (Marker m : map[0].getMarkers()) {
                try {
                    // Gson returns null for a null snippet, which is why the result is checked for
                    // null as well as caught.
                    InfoWindowPojo pojo = new Gson().fromJson(m.getSnippet(), InfoWindowPojo.class);
                    if (pojo != null && pojo.getDeviceId() == deviceId) {
                        marker[0] = m;
                        return true;
                    }
                } catch (RuntimeException notAVehicle) {
                    // geofence, POI and LBS markers carry no vehicle snippet
                }
            }
            return false;
        });
        // performMarkerClick fires the map's marker click handling as a tap would; the half-second
        // settle lets the vehicle panel appear.
        map[0].performMarkerClick(marker[0]);
        settle(500);
        return fragment;
    }

    /** A button of the single-vehicle action menu, after opening the menu as a user would. */
    private FloatingActionButton menuButton(BoltMapFragment map, int title) {
        FloatingActionsMenu menu = map.getView().findViewById(R.id.multiple_actionsMainMapSingleVehicle);
        // Buttons are searched only after the menu is expanded, as a user would; the expand button
        // is also a child but has no matching title.
        menu.findViewById(R.id.fab_expand_menu_button).performClick();
        settle(200);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof FloatingActionButton && app.getString(title).equals(((FloatingActionButton) child).getTitle())) {
                return (FloatingActionButton) child;
            }
        }
        // A missing button fails with its title instead of a NullPointerException later.
        throw new AssertionError("no menu button " + app.getString(title));
    }

    /** The text of the i-th custom command the server received. */
    private String sentText(int i) {
        JsonObject command = backend.commands().get(i);
        // Both asserts run on every read, so a command on another channel or of another type fails
        // here instead of returning a misleading text.
        assertEquals("commands/send", command.get("channel").getAsString());
        assertEquals("custom", command.get("type").getAsString());
        return command.getAsJsonObject("attributes").get("data").getAsString();
    }

    /** The next activity the app started with the given action. */
    private Intent nextStarted(String action) {
        Intent next;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are
        // consumed and later calls see only newer starts.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        throw new AssertionError("nothing started with " + action);
    }

    /** Presses a button of the alert with this title. */
    private void click(String title, int which) {
        shownAlert(title).getButton(which).performClick();
        // Lets the effects of the click run before the test goes on.
        settle(200);
    }
}
