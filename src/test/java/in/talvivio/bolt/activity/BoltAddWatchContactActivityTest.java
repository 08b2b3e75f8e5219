/*
 * Drives the add-watch-contact screen as a user would: it fills the admin and SOS numbers and the
 * first phone-book row, then saves. It checks what reaches the test backend: three commands, all
 * for the device id passed in the intent. The command data strings must come in a fixed order, and
 * the screen must show a toast and close.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltAddWatchContactActivityTest extends BoltTestCase {

    /** Saving the admin, SOS and phone-book numbers sends them to the watch as commands. */
    @Test
    public void saveSendsContactsToTheWatch() {
        logIn();
        // As the watch sheet's "add emergency contact" opens it for Watch 4.
        Intent intent = new Intent(app, BoltAddWatchContactActivity.class).putExtra("deviceId", 4);
        // The deviceId extra of 4 is what every sent command must carry, checked against each
        // command's deviceId field below.
        BoltAddWatchContactActivity screen = Robolectric.buildActivity(BoltAddWatchContactActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.edt_watchAdminOne)).setText("9876543210");
        ((EditText) screen.findViewById(R.id.edt_watchSOSNumber)).setText("9123456780");
        RecyclerView contacts = screen.findViewById(R.id.list_watchContacts);
        // The phone-book rows are a RecyclerView, so the test waits until it has laid out before
        // asking for the view holder at position 0.
        settle(200);
        View row = contacts.findViewHolderForAdapterPosition(0).itemView;
        ((EditText) row.findViewById(R.id.edt_watchContactPhoneNumber)).setText("9988776655");
        ((EditText) row.findViewById(R.id.edt_watchContactName)).setText("Mom");
        screen.findViewById(R.id.btn_saveAllWatchContactsDetails).performClick();
        // Saving is asynchronous, so the test waits for all three commands and for the screen to
        // finish before reading what was sent.
        waitFor("three commands", 10000, () -> backend.commands().size() == 3);
        waitFor("the screen to close", 10000, screen::isFinishing);

        List<String> sent = new ArrayList<>();
        for (JsonObject command : backend.commands()) {
            assertEquals(4, command.get("deviceId").getAsInt());
            sent.add(command.getAsJsonObject("attributes").get("data").getAsString());
        }
        // The admin number goes as CENTER,number and the SOS number as SOS1,number. The phone-book
        // row goes as PHB,number,name, so "9988776655" with "Mom" becomes "PHB,9988776655,Mom".
        assertEquals(List.of("CENTER,9876543210", "SOS1,9123456780", "PHB,9988776655,Mom"), sent);
        assertEquals(app.getString(R.string.toast_watch_contacts_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

}
