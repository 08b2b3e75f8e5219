/*
 * Covers adding a fuel fill from a vehicle's fuel screen. Opening the screen logs in through the
 * main screen, then starts it for device 1 with an odometer reading in metres. The server's last
 * fill prefills the price per litre and mileage. The typed amount drives the litres shown, and
 * submitting sends saveDeviceFuelRequest, keeps the entry in Realm and closes the screen. Each
 * controller is added to the shared screens list, and taps idle the main looper so the click's
 * work runs before any assertion.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class BoltFuelActivityTest extends BoltTestCase {

    @Test
    public void fuelFillIsSentToTheServerAndKept() {
        // 26500.0 metres is 26.5 km, the total_distance sent below.
        BoltFuelActivity fuel = openFuelOfCar1(26500.0);
        // prefilled from the last fill the server had: 102.5 a litre, 14 km a litre
        assertEquals("102.5", text(fuel, R.id.edt_pricePerLitre));
        assertEquals("14", text(fuel, R.id.edt_vehicleMileage));
        ((EditText) fuel.findViewById(R.id.edt_totalAmountFuel)).setText("1025");
        // 1025 at 102.5 a litre is 1025 / 102.5 = 10 litres.
        assertEquals("10 L", text(fuel, R.id.txt_totalFilled));
        tap(fuel, R.id.img_addFuelSubmit);

        waitFor("the screen to close", 10000, fuel::isFinishing);
        JsonObject sent = backend.lastRequest("saveDeviceFuelRequest").json().getAsJsonObject();
        assertEquals(1, sent.get("device_id").getAsInt());
        assertEquals("1025", sent.get("amount").getAsString());
        assertEquals("102.5", sent.get("price_per_litre").getAsString());
        assertEquals("26.5", sent.get("total_distance").getAsString());
        // The fill is also kept in Realm for device 1 and the logged-in user, with the typed
        // amount as its last-filled value.
        BoltFuelPojo kept = RealmManager.getInstance().getLastFuelEntry(1, SessionManager.getInstance(app).getUserId());
        assertEquals("1025", kept.getLastFilled());
    }

    /** The amount may be typed from its decimal point, and a fill with the odometer unmoved keeps the last mileage. */
    @Test
    public void fuelFillTakesPartlyTypedAmountsAndAnUnmovedOdometer() {
        // 15000.0 metres is 15 km, the same odometer as the last fill, so no distance was driven
        // since.
        BoltFuelActivity fuel = openFuelOfCar1(15000.0); // the last fill was at 15 km
        assertEquals("14", text(fuel, R.id.edt_vehicleMileage));
        ((EditText) fuel.findViewById(R.id.edt_totalAmountFuel)).setText(".");
        // A lone decimal point is taken as zero litres rather than breaking the calculation.
        assertEquals("0 L", text(fuel, R.id.txt_totalFilled));
        ((EditText) fuel.findViewById(R.id.edt_totalAmountFuel)).setText("205");
        tap(fuel, R.id.img_addFuelSubmit);

        waitFor("the screen to close", 10000, fuel::isFinishing);
        // With no distance driven, the mileage sent is the last known 14, not a new figure.
        assertEquals("14", backend.lastRequest("saveDeviceFuelRequest").json().getAsJsonObject().get("mileage").getAsString());
    }

    @Test
    public void fuelFillNeedsTheAmount() {
        BoltFuelActivity fuel = openFuelOfCar1(26500.0);
        // Submitting with the amount left empty is refused by a toast.
        tap(fuel, R.id.img_addFuelSubmit);
        assertEquals("Please enter all the required fields", ShadowToast.getTextOfLatestToast());
        settle(300);
        // After a further wait, still no request was sent and the screen stays open.
        assertNull(backend.lastRequest("saveDeviceFuelRequest"));
        assertFalse(fuel.isFinishing());
    }

    /** Logs in and opens the fuel screen as the map's sheet of Car 1 does, with its odometer in metres. */
    private BoltFuelActivity openFuelOfCar1(double odometer) {
        logInToMain(); // waits until the vehicles are stored
        Intent intent = new Intent(app, BoltFuelActivity.class).putExtra("deviceId", 1).putExtra("totalDistance", odometer);
        ActivityController<BoltFuelActivity> controller = Robolectric.buildActivity(BoltFuelActivity.class, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    private static String text(BoltFuelActivity fuel, int id) {
        return ((TextView) fuel.findViewById(id)).getText().toString();
    }

    private static void tap(BoltFuelActivity fuel, int id) {
        fuel.findViewById(id).performClick();
        // Runs the main looper's pending tasks so the click's effects happen before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
