/*
 * Tests the tools grid of the main screen. openTools logs in, opens the tools tab and waits until
 * the grid shows its logout entry. startedBy clears already-started activities, clicks an entry by
 * its label and returns the next started intent, so each check sees only what that click launched.
 * The first test walks a label-to-activity table and then checks the help screen, the vehicle
 * picker ahead of document editing, and the logout confirmation. The second returns cancelled and
 * then accepted screen-capture results to the activity and expects the recording service to start
 * only on acceptance and to stop on the next click.
 */
package in.talvivio.bolt.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltAppSettingsActivity;
import in.talvivio.bolt.activity.BoltDashboardActivity;
import in.talvivio.bolt.activity.BoltGeofenceActivity;
import in.talvivio.bolt.activity.BoltHelpActivity;
import in.talvivio.bolt.activity.BoltImmobilizeActivity;
import in.talvivio.bolt.activity.BoltLoadUnloadActivity;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.BoltPoiListActivity;
import in.talvivio.bolt.activity.BoltReportsActivity;
import in.talvivio.bolt.activity.BoltSubscriptionsActivity;
import in.talvivio.bolt.activity.KeylessIgnition;
import in.talvivio.bolt.activity.ShareVehicleActivity;
import in.talvivio.bolt.activity.VehicleDocumentsActivity;
import in.talvivio.bolt.helper.ScreenRecordingService;
import in.talvivio.bolt.managers.SessionManager;

public class BoltToolsFragmentTest extends BoltTestCase {

    @Test
    public void eachToolOpensItsScreen() {
        BoltMainActivity main = openTools();
        // Each pair holds a string resource id and the activity its entry must start. Labels are
        // resolved at run time, so entries are found by their displayed text.
        Object[][] tools = {
                {R.string.dashboard, BoltDashboardActivity.class},
                {R.string.xml_reports, BoltReportsActivity.class},
                {R.string.text_immobilize, BoltImmobilizeActivity.class},
                {R.string.keyless_ignition, KeylessIgnition.class},
                {R.string.text_connect_share, ShareVehicleActivity.class},
                {R.string.text_geofence, BoltGeofenceActivity.class},
                {R.string.text_poi, BoltPoiListActivity.class},
                {R.string.text_load_unload, BoltLoadUnloadActivity.class},
                {R.string.text_subscriptions, BoltSubscriptionsActivity.class},
                {R.string.xml_app_settings, BoltAppSettingsActivity.class},
                {R.string.xml_help, BoltHelpActivity.class},
        };
        for (Object[] tool : tools) {
            String label = main.getString((Integer) tool[0]);
            // The label doubles as the assertion message, so a failure names the tool whose intent
            // went to the wrong class.
            assertEquals(label, ((Class<?>) tool[1]).getName(), startedBy(main, label).getComponent().getClassName());
        }

        // Help: this build has no WhatsApp support, so that row stays hidden.
        Intent help = startedBy(main, main.getString(R.string.xml_help));
        // A real help activity is built and set up from the captured intent, and its contact row
        // must not be shown.
        assertFalse(Robolectric.buildActivity(BoltHelpActivity.class, help).setup().get().findViewById(R.id.layout_contactWhatsapp).isShown());

        // Edit vehicle info asks for the vehicle first, then edits that one.
        drainStartedActivities();
        clickText(main.findViewById(R.id.list_tools), main.getString(R.string.text_edit_vehicle_info));
        ListView vehicles = shownDialogWith(R.id.list_searchVehicleDialog).findViewById(R.id.list_searchVehicleDialog);
        int row = rowWithText(vehicles, "Truck 2");
        // performItemClick needs a row view, so one is built straight from the adapter; the row
        // index serves as both position and id.
        vehicles.performItemClick(vehicles.getAdapter().getView(row, null, vehicles), row, row);
        Intent documents = shadowOf(app).getNextStartedActivity();
        assertEquals(VehicleDocumentsActivity.class.getName(), documents.getComponent().getClassName());
        // Picking "Truck 2" must store device 2 as the selected device in the session.
        assertEquals(2, SessionManager.getInstance(main).getSelectedDeviceId());

        // Logout asks first.
        clickText(main.findViewById(R.id.list_tools), main.getString(R.string.xml_logout));
        // The confirmation is found by its title, and its message is compared below.
        AlertDialog confirm = shownAlert(main.getString(R.string.xml_logout));
        assertNotNull(confirm);
        assertEquals(main.getString(R.string.alert_sure_logout), shadowOf(confirm).getMessage().toString());
    }

    @Test
    public void liveStreamingAsksForScreenCaptureAndStartsRecordingOnlyWhenAllowed() {
        BoltMainActivity main = openTools();
        String live = main.getString(R.string.text_live_streaming);

        // The capture request intent is kept because receiveResult matches a result to the request
        // that started it.
        Intent capture = startedBy(main, live);
        deliverResult(main, capture, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.toast_allow_permission), ShadowToast.getTextOfLatestToast());
        // After a cancel, only a permission toast appears and no service is started.
        assertEquals(null, shadowOf(app).getNextStartedService());

        capture = startedBy(main, live);
        deliverResult(main, capture, Activity.RESULT_OK, new Intent());
        // With RESULT_OK and a data intent, the recording service must be started.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(ScreenRecordingService.class.getName(), service.getComponent().getClassName());
        // A missing "code" extra would read as the default 0, which differs from RESULT_OK.
        assertEquals(Activity.RESULT_OK, service.getIntExtra("code", 0));
        // The listener extra must be present in the service intent.
        assertNotNull(service.getParcelableExtra(ScreenRecordingService.BUNDLED_LISTENER));

        // The same entry stops it again.
        drainStartedActivities();
        // With recording running, the same entry now stops the service instead of asking for
        // capture again.
        clickText(main.findViewById(R.id.list_tools), live);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ScreenRecordingService.class.getName(), stopped.getComponent().getClassName());
        assertEquals(main.getString(R.string.toast_recording_stopped), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private BoltMainActivity openTools() {
        BoltMainActivity main = logIn();
        settle(500);
        main.findViewById(R.id.layout_boltTools).performClick();
        // Waiting for the logout entry, not just the grid, means the grid's entries are in place
        // before any test clicks one.
        waitFor("tools grid", 5000, () -> main.findViewById(R.id.list_tools) != null
                && findText(main.findViewById(R.id.list_tools), main.getString(R.string.xml_logout)) != null);
        return main;
    }

    /** Clicks the tool and returns the activity it starts. */
    private Intent startedBy(BoltMainActivity main, String label) {
        // Without draining, getNextStartedActivity could return an intent from login or an earlier
        // click, and the wrong screen would be checked.
        drainStartedActivities();
        clickText(main.findViewById(R.id.list_tools), label);
        Intent started = shadowOf(app).getNextStartedActivity();
        // A null intent means the click launched nothing, and the failure message names the label.
        assertNotNull(label + " opened nothing", started);
        return started;
    }

    private void deliverResult(BoltMainActivity main, Intent request, int resultCode, Intent data) {
        // Delivers the result as if the activity started by this request had finished, then
        // settles so the activity can react.
        shadowOf(main).receiveResult(request, resultCode, data);
        settle(100);
    }

    private void drainStartedActivities() {
        // Pops queued intents until the queue is empty; the loop body is intentionally blank.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }
    }

    private static int rowWithText(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so an item matches only when its string
            // form equals the text, and a null item reads as "null".
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) return i;
        }
        throw new AssertionError("no row " + text);
    }
}
