/*
 * Walks the call-credit purchase path from the settings screen: opening the credits screen,
 * adjusting the count, ordering, and handling the payment provider's result. The count rules are
 * checked against the shown count and price. The ordering tests check the body sent to
 * submitPaymentOrderId, the checkout activity started for a result, and whether
 * verifyCallCreditPayment is called. The backend's order store is edited under its lock so that a
 * reported payment can be matched. Activities the app started earlier are drained from the shadow
 * queues before each check, so the next started intent is the one under test.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.razorpay.PaymentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;

public class BoltCallCreditsActivityTest extends BoltTestCase {

    /** At least 100 credits: minus stops at 100, plus adds one (held, it repeats), typed counts below 100 are refused. */
    @Test
    public void creditCountStaysAtOrAbove100() {
        BoltCallCreditsActivity credits = openFromSettings();
        View minus = credits.findViewById(R.id.img_minusCredits);
        View plus = credits.findViewById(R.id.img_plusCredits);
        // At the minimum of 100 the minus button is disabled, and tapping it leaves the count at
        // 100.
        assertFalse(minus.isEnabled());
        tap(minus);
        assertEquals("100", count(credits));

        tap(plus);
        tap(plus);
        assertEquals("102", count(credits));
        // 102 credits cost INR 51, and 250 cost INR 125 below, which is half a rupee per credit.
        assertEquals("INR 51", amount(credits));
        assertTrue(minus.isEnabled());
        tap(minus);
        assertEquals("101", count(credits));

        // A typed 99 is below the minimum, so it is refused with a toast and the count stays at
        // 101.
        typeCount(credits, "99");
        assertEquals(credits.getString(R.string.text_enter_valid_amount), ShadowToast.getTextOfLatestToast());
        assertEquals("101", count(credits));
        typeCount(credits, "250");
        assertEquals("250", count(credits));
        assertEquals("INR 125", amount(credits));

        // A long press starts the repeat; the ACTION_UP touch event then stops it.
        plus.performLongClick();
        settle(400);
        long now = SystemClock.uptimeMillis();
        plus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        settle(200);
        int held = Integer.parseInt(count(credits));
        // Two plain taps would only reach 252, so a higher count shows the hold kept adding.
        assertTrue("holding plus added " + (held - 250), held > 252);
        settle(300);
        // After release the count must not move any more, even after further time passes.
        assertEquals(held, Integer.parseInt(count(credits)));
    }

    @Test
    public void buyingCreditsOrdersTheirPriceAndOpensCheckoutButIsNotDoneUnpaid() {
        BoltCallCreditsActivity credits = openFromSettings();
        typeCount(credits, "200");
        Intent checkout = order(credits);
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());

        JsonObject order = backend.lastRequest("submitPaymentOrderId").json().getAsJsonObject();
        // Ordering 200 credits sends a value of 10000, which is 100 times the INR 100 that 200
        // credits cost.
        assertEquals(10000, order.get("value").getAsDouble(), 1e-9);
        assertEquals("call_credit", order.get("type").getAsString());
        assertEquals("Bolt", order.get("appName").getAsString());

        // The payment provider never reports the payment: nothing is verified or bought.
        shadowOf(credits).receiveResult(checkout, android.app.Activity.RESULT_CANCELED, new Intent());
        settle(500);
        assertEquals("Payment Failed.", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("verifyCallCreditPayment"));
        assertFalse(credits.isFinishing());
        // The balance still shows the 40 credits the test backend starts the user with.
        assertEquals("Available credits : 40", ((TextView) credits.findViewById(R.id.text_availableCredits)).getText().toString());
    }

    /** Only here does the payment provider report the payment as captured: the app verifies it and the credits are bought. */
    @Test
    public void aCapturedPaymentIsVerifiedAndTheCreditsShowInSettings() throws Exception {
        BoltCallCreditsActivity credits = openFromSettings();
        // Orders the default 100 credits.
        order(credits);
        String orderId;
        // The backend's store is read and changed only while holding the backend's lock, as every
        // store access in these tests does.
        synchronized (backend) {
            JsonArray orders = backend.store().getAsJsonArray("orders");
            JsonObject order = orders.get(orders.size() - 1).getAsJsonObject();
            orderId = order.get("id").getAsString();
            // Marks the newest order as captured under pay_test_1, the same payment id passed to
            // the success callback below.
            order.addProperty("capturedPaymentId", "pay_test_1");
        }
        // Empties the started-activity queue so the next intent read is the one launched after
        // verification.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }

        // Calls the success callback directly, with the order id, payment id and signature the
        // verify request must repeat.
        credits.onPaymentSuccess("pay_test_1", paymentData(orderId, "pay_test_1", "sig_test_1"));
        waitFor("the verification", 10000, () -> "Credits Purchased successfully".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject verified = backend.lastRequest("verifyCallCreditPayment").json().getAsJsonObject();
        assertEquals(orderId, verified.get("order_id").getAsString());
        assertEquals("pay_test_1", verified.get("payment_id").getAsString());
        assertEquals("sig_test_1", verified.get("signature").getAsString());

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BoltAppSettingsActivity.class.getName(), next.getComponent().getClassName());
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class, next).setup().get();
        TextView left = settings.findViewById(R.id.text_callCreditLeft);
        // The 40 starting credits plus the 100 bought make 140, shown once settings loads the new
        // balance.
        waitFor("140 credits", 5000, () -> "140".contentEquals(left.getText()));
    }

    // ---- the user's steps ----

    private BoltCallCreditsActivity openFromSettings() {
        logIn();
        BoltAppSettingsActivity settings = Robolectric.buildActivity(BoltAppSettingsActivity.class).setup().get();
        settle(300);
        // Drains earlier starts so the next started activity is the one opened by the tap below.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // skip what the app started before
        }
        tap(settings.findViewById(R.id.layout_callCreditLeft));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BoltCallCreditsActivity.class.getName(), started.getComponent().getClassName());
        BoltCallCreditsActivity credits = Robolectric.buildActivity(BoltCallCreditsActivity.class, started).setup().get();
        // The credits screen loads its rates from getUserPaymentDetails, so the test waits for
        // that request before reading any price.
        waitFor("the rates", 5000, () -> backend.lastRequest("getUserPaymentDetails") != null);
        waitForLoaded(credits);
        return credits;
    }

    private void typeCount(BoltCallCreditsActivity credits, String typed) {
        tap(credits.findViewById(R.id.text_creditCount));
        Dialog dialog = shownDialogWith(R.id.edt_amountForCredits);
        ((EditText) dialog.findViewById(R.id.edt_amountForCredits)).setText(typed);
        dialog.findViewById(R.id.btn_submitAmountForCredits).performClick();
        settle(100);
        // A refused entry may leave the dialog open, so it is closed here to let the next
        // typeCount open a fresh one.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Complete payment, yes; returns the checkout the app opens. */
    private Intent order(BoltCallCreditsActivity credits) {
        // Drains earlier starts-for-result so that only the checkout launched by this order is
        // captured.
        while (shadowOf(app).getNextStartedActivityForResult() != null) {
            // skip what the app started before
        }
        tap(credits.findViewById(R.id.text_completePayment));
        AlertDialog confirm = shownAlert(app.getString(R.string.text_buy_call_credits));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda keep the found intent, because a lambda can only use
        // effectively final locals.
        Intent[] checkout = new Intent[1];
        waitFor("checkout", 10000, () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(app).getNextStartedActivityForResult();
            if (next != null) checkout[0] = next.intent;
            return checkout[0] != null;
        });
        return checkout[0];
    }

    private static String count(BoltCallCreditsActivity credits) {
        return ((TextView) credits.findViewById(R.id.text_creditCount)).getText().toString();
    }

    private static String amount(BoltCallCreditsActivity credits) {
        return ((TextView) credits.findViewById(R.id.text_amountForCredits)).getText().toString();
    }

    /** What the payment provider hands the app for a captured payment. */
    private static PaymentData paymentData(String orderId, String paymentId, String signature) throws Exception {
        // Builds the callback's payment data through reflection on PaymentData's declared setters,
        // with setAccessible(true), for the order id, payment id and signature.
        PaymentData data = new PaymentData();
        for (String[] field : new String[][]{{"setOrderId", orderId}, {"setPaymentId", paymentId}, {"setSignature", signature}}) {
            Method setter = PaymentData.class.getDeclaredMethod(field[0], String.class);
            setter.setAccessible(true);
            setter.invoke(data, field[1]);
        }
        return data;
    }

    /** A user's tap; butterknife takes the next click only after the main looper ran. */
    private void tap(View view) {
        assertNotNull(view);
        view.performClick();
        settle(100);
    }

}
