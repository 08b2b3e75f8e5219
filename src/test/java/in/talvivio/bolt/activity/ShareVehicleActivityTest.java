/*
 * Tests both tabs of the share screen, each of which ends in a share sheet whose text is checked.
 * The single-vehicle tab opens a prompt for one vehicle, while the multiple tab gathers the ticked
 * rows into one message. row finds a vehicle by its shown name in a page's list, and sharedText
 * unwraps the chooser intent. logInWithVehicles waits until device 1's stored address has arrived,
 * since that address is part of the shared text.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class ShareVehicleActivityTest extends BoltTestCase {

    @Test
    public void singleVehicleTabSharesTheCurrentLocationAsText() {
        ShareVehicleActivity screen = openShareScreen();
        // Clicking a row in the single tab opens the share prompt, titled with that vehicle's
        // name.
        row(screen.shareSingleVehicleFragment.getView(), "Car 1").performClick();
        Dialog dialog = shownDialogWith(R.id.text_sharePromptTitle);
        assertEquals("Share Car 1", ((TextView) dialog.findViewById(R.id.text_sharePromptTitle)).getText().toString());
        dialog.findViewById(R.id.radioBtn_currentLocation).performClick();
        dialog.findViewById(R.id.text_okSharePrompt).performClick();

        String text = sharedText();
        assertTrue(text, text.startsWith("Vehicle Name - Car 1\nLocation - Koramangala, Bengaluru\n"));
        // The map link is built from the vehicle's coordinates, which are 12.945,77.61 for Car 1.
        assertTrue(text, text.contains("https://www.google.com/maps/search/?api=1&query=12.945,77.61"));
    }

    @Test
    public void multipleVehiclesTabSharesTheTickedVehiclesInOneMessage() {
        ShareVehicleActivity screen = openShareScreen();
        screen.findViewById(R.id.text_multipleVehicles).performClick();
        // Idling the main looper lets the tab switch attach the multiple-vehicles fragment before
        // its view is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = screen.shareMultipleVehicleFragment.getView();
        row(page, "Car 1").performClick();
        row(page, "Truck 2").performClick();
        page.findViewById(R.id.btn_shareSelectedVehicles).performClick();

        String text = sharedText();
        assertTrue(text, text.contains("Vehicle Name - Car 1\n") && text.contains("Vehicle Name - Truck 2\n"));
        assertTrue(text, text.contains("query=13.045,77.6"));
        // Bike 3 was not ticked, so it must be missing from the message.
        assertFalse(text, text.contains("Bike 3"));
    }

    private ShareVehicleActivity openShareScreen() {
        logInWithVehicles();
        ActivityController<ShareVehicleActivity> controller = Robolectric.buildActivity(ShareVehicleActivity.class).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The row of the page's vehicle list that names the vehicle. */
    private static View row(View page, String name) {
        RecyclerView list = page.findViewById(R.id.list_shareVehicles);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows that are laid out are searched; a row for a name that is not attached
            // fails with that name.
            if (name.equals(((TextView) row.findViewById(R.id.text_shareVehicleName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The text handed to the share sheet the app opened. */
    private String sharedText() {
        // Reads the next started activity, so the share must be the first activity started since
        // the screen opened. The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Logs in as the user would and waits until the vehicles are stored. */
    private void logInWithVehicles() {
        logInToMain();
        // Polls RealmManager until device 1 exists and has the address the shared text expects;
        // the null check comes first because the tracker may not be stored yet.
        waitFor("the vehicles' addresses", 15000, () -> RealmManager.getInstance().getTrackerByDeviceId(1) != null
                && "Koramangala, Bengaluru".equals(RealmManager.getInstance().getTrackerByDeviceId(1).getAddress()));
    }
}
