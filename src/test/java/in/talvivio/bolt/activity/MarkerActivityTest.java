/*
 * Checks the photo-marker screen. A marker with a title and a photo is kept locally as unsent and
 * uploaded once the main screen starts again; without a title or a photo it is refused with a
 * toast. The camera is answered with a registered content URI, so the screen receives a real
 * stream. The upload is confirmed by reading the marker back through the marker handler for the
 * current date.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.MarkerImagePojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class MarkerActivityTest extends BoltTestCase {

    @Test
    public void savedPhotoMarkerIsKeptAndUploadedAtTheNextStart() {
        // The screen starts the camera on opening; `takePhoto` answers that start.
        MarkerActivity screen = openPhotosOfCar1();
        takePhoto(screen);
        ((EditText) screen.findViewById(R.id.edt_titleMarker)).setText("Broken gate");
        ((EditText) screen.findViewById(R.id.edt_descMarker)).setText("Gate 2 does not close");
        tap(screen, R.id.btn_saveMarker);
        // Saving asks for confirmation in an alert titled "Save".
        shownAlert("Save").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-thread work so the save and the finish have happened before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the photo screen stays behind the main screen", screen.isFinishing());

        // The saved marker is the first unsent one, carrying the device id and position from the
        // opening intent.
        MarkerImagePojo kept = RealmManager.getInstance().getUnsentMarkerList().get(0);
        assertEquals("Broken gate", kept.getTitle());
        assertEquals("1", kept.getDeviceId());
        assertEquals(12.945, kept.getDeviceLat(), 1e-9);
        assertEquals(1, kept.getImageList().size());

        // back on the main screen, which sends the unsent markers
        screens.add(Robolectric.buildActivity(BoltMainActivity.class, startedMain()).setup());
        // The unsent count drops to zero once the upload is done.
        waitFor("the upload", 15000, () -> RealmManager.getInstance().getUnsentMarkerCount() == 0);
        List<MarkerFirebasePojo> stored = new ArrayList<>();
        // Markers are looked up by device "1" and today's date in dd-MM-yyyy; each result is added
        // to the list.
        BoltMarkerFirebaseHandler.getInstance(app).getMarkerDetails("1",
                BoltCommonMethods.convertDate(System.currentTimeMillis(), "dd-MM-yyyy", false), stored::add);
        waitFor("the stored marker", 5000, () -> stored.stream().anyMatch(m -> "Broken gate".equals(m.getTitle())));
        // The listener is removed so it does not keep delivering after the test.
        BoltMarkerFirebaseHandler.getInstance(app).removeListener();
    }

    @Test
    public void photoMarkerNeedsATitleAndAPhoto() {
        MarkerActivity screen = openPhotosOfCar1();
        // The first tap has neither title nor photo; the title is checked first.
        tap(screen, R.id.btn_saveMarker);
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.edt_titleMarker)).setText("Broken gate");
        tap(screen, R.id.btn_saveMarker);
        // With a title but no photo, the photo rule applies.
        assertEquals("At-least one image is required to save.", ShadowToast.getTextOfLatestToast());
        // Neither refusal keeps a marker.
        assertTrue(RealmManager.getInstance().getUnsentMarkerList().isEmpty());
    }

    /** Logs in and opens the photo screen as the map does for Car 1 (the phone 111 m from it). */
    private MarkerActivity openPhotosOfCar1() {
        logInToMain(); // waits until the vehicles are stored
        // Device 1 is selected first, which is the id the saved marker carries.
        SessionManager.getInstance(app).setSelectedDeviceId(1);
        Intent intent = new Intent(app, MarkerActivity.class)
                .putExtra("device_latitude", 12.945).putExtra("device_longitude", 77.61)
                .putExtra("user_latitude", 12.946).putExtra("user_longitude", 77.61);
        ActivityController<MarkerActivity> controller = Robolectric.buildActivity(MarkerActivity.class, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Answers the camera the screen opened with a photo. */
    private void takePhoto(MarkerActivity screen) {
        // The camera intent is the for-result start the screen made on opening.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // `nanoTime` keeps each call's URI distinct.
        Uri photo = Uri.parse("content://media.example/images/" + System.nanoTime() + ".jpg");
        // Reading the URI yields four bytes, enough for the screen to treat it as a photo.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /**
     * Pops started activities until one targets `BoltMainActivity`, skipping the others and any
     * with no component; fails if none is found.
     */
    private Intent startedMain() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && BoltMainActivity.class.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("the main screen was not started");
    }

    /**
     * Idles the main looper so the click's toasts and dialogs exist before the caller checks them.
     */
    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
