/*
 * Walks through adding vehicle documents: picking an RC photo, choosing insurance and pollution
 * expiry dates, submitting, and landing on the main screen. The backend is then checked for the
 * uploaded file's bytes, the upload request, and the dates written into device 1's attributes.
 * pickDate drives the platform DatePickerDialog. attributes reads a copy of a device's attributes
 * from the backend store while holding its lock.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Base64;
import java.time.LocalDate;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

public class VehicleDocumentsActivityTest extends BoltTestCase {

    /** A 1x1 PNG, as the photo the user takes. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** The RC photo is uploaded and the expiry dates reach the vehicle at the server. */
    @Test
    public void submitUploadsPhotoAndExpiryDates() {
        logIn();
        // As tools "Edit vehicle info" leaves it after Car 1 is picked.
        SessionManager.getInstance(app).setSelectedDeviceId(1);
        // a command sent before, as immobilize sends it, through the client with the login
        RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, USER, PASSWORD);
        VehicleDocumentsActivity screen = Robolectric.buildActivity(VehicleDocumentsActivity.class).setup().get();

        // The decoded bytes are both handed to the picker as its result and later compared byte
        // for byte with the stored RC_1.jpg.
        byte[] photo = Base64.getDecoder().decode(PHOTO);
        screen.findViewById(R.id.img_upload_rc).performClick();
        // answerImagePick returns the bytes as the result of the picker that the click started.
        answerImagePick(screen, photo);
        LocalDate insurance = LocalDate.now().plusMonths(6), pollution = LocalDate.now().plusMonths(2);
        screen.findViewById(R.id.txt_insurance_renewal_date).performClick();
        pickDate(insurance);
        screen.findViewById(R.id.txt_pollution_check_date).performClick();
        pickDate(pollution);
        screen.findViewById(R.id.btn_addVehicleDocuments).performClick();
        // Waits for the insurance date to reach the server first; the upload and the navigation
        // are checked after that.
        waitFor("dates at the server", 10000, () -> attributes(1).has("insuranceExpiryDate"));
        Intent[] next = new Intent[1];
        waitFor("the next screen", 10000, () -> {
            Intent started;
            // Empties every intent the screen started. The photo picker's intent has no component
            // and is skipped, so next keeps the last explicit intent.
            while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
                if (started.getComponent() != null) next[0] = started; // not the photo picker
            }
            return next[0] != null;
        });

        // The stored file name pairs RC with the selected device id, 1.
        assertArrayEquals(photo, backend.file("RC_1.jpg"));
        assertNull("the upload carries the login", backend.lastRequest("uploadMultipleWithParams").header("Authorization"));
        assertEquals(insurance.toString(), attributes(1).get("insuranceExpiryDate").getAsString());
        assertEquals(pollution.toString(), attributes(1).get("pollutionExpiryDate").getAsString());
        assertEquals(BoltMainActivity.class.getName(), next[0].getComponent().getClassName());
    }

    // ---- helpers ----

    private void pickDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) shownDialog("the date picker", dialog -> dialog instanceof DatePickerDialog);
        // DatePickerDialog counts months from 0, so LocalDate's month is reduced by one; for
        // example, June (6) becomes 5.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(100);
    }

    private JsonObject attributes(int deviceId) {
        synchronized (backend) {
            // A device id maps to array index id - 1, so device 1 is the first entry. deepCopy
            // gives the caller a snapshot that stays valid after the lock is released.
            return backend.store().getAsJsonArray("devices").get(deviceId - 1).getAsJsonObject().getAsJsonObject("attributes").deepCopy();
        }
    }
}
