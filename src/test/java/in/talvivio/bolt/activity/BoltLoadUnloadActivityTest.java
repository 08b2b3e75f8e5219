/*
 * Drives the load/unload screen under Robolectric after a login: it opens the vehicle picker,
 * picks "Truck 2", attaches a photo as the start image, saves, and then waits for the test backend
 * to hold the record and its uploaded file. `pickVehicle` clicks the matching row of the picker
 * dialog. `record` reads the first stored "loadUnload" entry under the backend's lock, so the
 * final checks compare the record fields and the stored file bytes against the photo the user
 * took.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Base64;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltLoadUnloadActivityTest extends BoltTestCase {

    /** A 1x1 PNG, as the photo the user takes. */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A loading record with its start photo is stored and sent to the server. */
    @Test
    public void loadingRecordIsSentWithItsPhoto() {
        logIn();
        BoltLoadUnloadActivity screen = Robolectric.buildActivity(BoltLoadUnloadActivity.class).setup().get();
        // Tapping the selected-vehicle text opens the search dialog, which `shownDialogWith` then
        // finds by its list id.
        screen.findViewById(R.id.text_selectedVehicle).performClick();
        pickVehicle(shownDialogWith(R.id.list_searchVehicleDialog), "Truck 2");
        // The Base64 text is decoded once, so the same bytes are handed to the image pick and
        // later compared with the server's file.
        byte[] photo = Base64.getDecoder().decode(PHOTO);
        // Ticking the start-image box asks for an image, and `answerImagePick` answers that
        // request with the photo bytes.
        screen.findViewById(R.id.cb_startImage).performClick();
        answerImagePick(screen, photo);
        screen.findViewById(R.id.btn_saveLoadUnload).performClick();
        // The toast and finishing are checked right after the tap, while the record and photo
        // still reach the server afterwards, which is why the wait below follows.
        assertEquals(app.getString(R.string.toast_load_unload_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // Waits up to 10 seconds, not only for the record but for its "uploaded" field, so the
        // photo's upload has been noted too.
        waitFor("record and photo at the server", 10000, () -> {
            JsonObject record = record();
            return record != null && record.has("uploaded");
        });

        JsonObject record = record();
        assertEquals(2, record.get("deviceId").getAsInt());
        assertEquals(1, record.get("loadingType").getAsInt());
        String name = record.getAsJsonArray("uploaded").get(0).getAsString();
        // The name is passed as the failure message, so a wrong prefix shows the actual file name.
        assertTrue(name, name.startsWith("LOAD_START_2_"));
        // The file stored under that name must match the decoded photo byte for byte.
        assertArrayEquals(photo, backend.file(name));
    }

    // ---- helpers ----

    private void pickVehicle(Dialog picker, String vehicle) {
        assertNotNull("vehicle picker", picker);
        ListView vehicles = picker.findViewById(R.id.list_searchVehicleDialog);
        // Every row whose item equals the name is clicked, with no break, so two rows with the
        // same name would both be clicked.
        for (int i = 0; i < vehicles.getCount(); i++) {
            if (vehicle.equals(vehicles.getItemAtPosition(i))) {
                shadowOf(vehicles).performItemClick(i);
            }
        }
        // Gives the click time to be handled before the test goes on.
        settle(200);
    }

    /**
     * Returns a deep copy of the first "loadUnload" entry, or null while that array is empty.
     * Reading under the backend's lock keeps the read clear of concurrent writes, and the copy
     * lets callers read fields after the lock is released.
     */
    private JsonObject record() {
        synchronized (backend) {
            for (JsonElement e : backend.store().getAsJsonArray("loadUnload")) {
                return e.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }
}
