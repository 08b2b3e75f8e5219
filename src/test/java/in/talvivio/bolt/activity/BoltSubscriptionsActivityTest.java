/*
 * Checks that renewing a vehicle's subscription from the expired-subscription alert places a
 * payment order only under set conditions and does not renew when the payment is cancelled. The
 * test first taps the alert and catches the intent it starts. It then opens the renewal screen
 * from that intent twice: once before the fake backend offers a subscription rate and once after.
 * The `open`, `rowOf` and `tap` helpers settle the main looper after each step, so assertions read
 * the screen's state once the async work has run.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.RealmManager;

public class BoltSubscriptionsActivityTest extends BoltTestCase {

    @Test
    public void renewingTheExpiredVehicleOrdersItsPriceAndIsNotDoneUnpaid() {
        logIn();
        Dialog expired = shownDialogWith(R.id.txt_renewSubscription);
        assertTrue(((TextView) expired.findViewById(R.id.text_subscriptionAlertMsg)).getText().toString().contains("Bike 3"));
        // Drains every activity already started so that the next `getNextStartedActivity` returns
        // the one the renew tap starts, not an older one.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }
        tap(expired.findViewById(R.id.txt_renewSubscription));
        Intent renew = shadowOf(app).getNextStartedActivity();
        assertEquals(BoltSubscriptionsActivity.class.getName(), renew.getComponent().getClassName());

        // The expired vehicle comes ticked; with no vehicle, or no renewal price from the server, nothing is ordered.
        BoltSubscriptionsActivity screen = open(renew);
        ListView list = screen.findViewById(R.id.list_subscriptions);
        // The row index comes from the adapter's text, so the check does not depend on where Bike
        // 3 sits in the list.
        int bike = rowOf(list, "Bike 3");
        assertTrue(String.valueOf(list.getAdapter().getItem(bike)).contains("Expired on"));
        // Exactly one row is pre-ticked, and the next line proves it is the expired bike.
        assertEquals(1, list.getCheckedItemCount());
        assertTrue(list.isItemChecked(bike));
        // Unticking leaves nothing selected, so the button must refuse with the select-vehicle
        // toast before any price check.
        list.setItemChecked(bike, false);
        tap(screen.findViewById(R.id.btn_renewSubscriptions));
        assertEquals(screen.getString(R.string.toast_please_select_vehicle), ShadowToast.getTextOfLatestToast());
        list.setItemChecked(bike, true);
        tap(screen.findViewById(R.id.btn_renewSubscriptions));
        assertEquals(screen.getString(R.string.toast_renewal_price_unavailable), ShadowToast.getTextOfLatestToast());
        // Neither refusal may reach the server: no order request was recorded.
        assertNull(backend.lastRequest("submitPaymentOrderId"));

        // Once the server names a renewal price, the order is for the ticked vehicles at that price.
        synchronized (backend) {
            JsonObject rate = new JsonObject();
            rate.addProperty("type", "subscription");
            rate.addProperty("rate", 500);
            backend.store().getAsJsonArray("paymentRates").add(rate);
        }
        // Reopening makes the screen fetch the prices again, this time with the added rate.
        screen = open(renew);
        waitFor("the renewal price", 10000, () -> RealmManager.getInstance().getSingleVehicleRateDetailsByType("subscription") != null);
        // Drains earlier for-result starts so that the wait below only catches the checkout
        // started by this confirmation.
        while (shadowOf(app).getNextStartedActivityForResult() != null) {
            // skip what the app started before
        }
        tap(screen.findViewById(R.id.btn_renewSubscriptions));
        AlertDialog confirm = shownAlert(app.getString(R.string.text_subscriptions));
        // The dialog names 1 vehicle and the rate as stored, 500.
        assertEquals("Renew the subscription of 1 vehicle(s) for INR 500?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] checkout = new Intent[1];
        waitFor("checkout", 10000, () -> {
            ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) checkout[0] = next.intent;
            return checkout[0] != null;
        });
        assertEquals("com.razorpay.CheckoutActivity", checkout[0].getComponent().getClassName());
        JsonObject order = backend.lastRequest("submitPaymentOrderId").json().getAsJsonObject();
        // The order value is the rate times 100: 500 becomes 50000.
        assertEquals(50000, order.get("value").getAsLong());
        assertEquals("subscription", order.get("type").getAsString());
        // Only Bike 3, whose device id is 3, is in the order.
        assertEquals("[3]", order.get("deviceIds").toString());

        // The payment is never captured: the renewal is not done.
        shadowOf(screen).receiveResult(checkout[0], Activity.RESULT_CANCELED, new Intent());
        settle(500);
        assertEquals(screen.getString(R.string.toast_payment_failed), ShadowToast.getTextOfLatestToast());
        // No verify request is sent, and the screen stays open.
        assertNull(backend.lastRequest("verifyCallCreditPayment"));
        assertFalse(screen.isFinishing());
    }

    /**
     * Notes the request count first so the wait only matches a `getUserPaymentDetails` sent by
     * this opening, not one left from an earlier opening of the screen.
     */
    private BoltSubscriptionsActivity open(Intent renew) {
        int before = backend.requests().size();
        BoltSubscriptionsActivity screen = Robolectric.buildActivity(BoltSubscriptionsActivity.class, renew).setup().get();
        waitFor("the prices", 5000, () -> backend.requests().stream().skip(before).anyMatch(r -> r.key.equals("getUserPaymentDetails")));
        settle(300);
        return screen;
    }

    /**
     * Returns the first row whose text starts with the name, or fails the test if no row matches.
     */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * A missing view fails here as an assertion instead of a NullPointerException on the click.
     */
    private void tap(View view) {
        assertNotNull(view);
        view.performClick();
        settle(100);
    }

}
