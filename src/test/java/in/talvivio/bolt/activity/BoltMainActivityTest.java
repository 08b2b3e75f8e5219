/*
 * Tests how the main screen reacts to server state at login and on later starts. It covers an
 * unauthorized or disabled session at start, logout from the tools list, expired subscriptions,
 * optional and forced app updates, connectivity banners, missing call credits, the branch
 * hierarchy, and large fleets. Server state is edited through `changeStore`, which holds the
 * backend's lock while a lambda changes its JSON store. `startMainAgain` reopens the main screen
 * as a later start would. `started` drains the queue of started intents until one fits. `shows`
 * and `find` search the visible view tree for a text.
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.function.Predicate;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class BoltMainActivityTest extends BoltTestCase {

    @Test
    public void unauthorizedSessionAtStartLogsOutToLogin() {
        // Closing the first screen means the next `startMainAgain` begins from a stopped app, with
        // the stored session still in place.
        logInToMain().close(); // the app is closed
        // the password was changed on the server since this phone logged in
        changeStore(db -> user(db, USER).addProperty("password", "changed-elsewhere"));

        // The start-up check now fails authorization, so the app must fall back to login, show the
        // expired toast and clear both the session and the stored vehicles.
        startMainAgain();
        waitForActivity(BoltLoginActivity.class, 15000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_session_expired)));
        assertFalse(SessionManager.getInstance(app).isCompleteLogin());
        assertTrue(RealmManager.getInstance().getDeviceArrayListWithExpired().isEmpty());
    }

    @Test
    public void disabledAccountAtStartLogsOutAsDisabled() {
        logInToMain().close(); // the app is closed
        changeStore(db -> user(db, USER).addProperty("disabled", true));

        startMainAgain();
        waitForActivity(BoltLoginActivity.class, 15000);
        // The toast is awaited on its own, since it can appear after the login screen is already
        // up.
        waitFor("the disabled-account message", 5000, () -> ShadowToast.showedToast(app.getString(R.string.toast_account_disabled)));
        assertFalse(SessionManager.getInstance(app).isCompleteLogin());
    }

    @Test
    public void logoutFromToolsReturnsToLogin() {
        BoltMainActivity main = logInToMain().get();
        main.findViewById(R.id.layout_boltTools).performClick();
        // Lets the tools list fill before its logout row is looked up by text.
        settle(300);
        clickText(main.findViewById(R.id.list_tools), main.getString(R.string.xml_logout));
        // Logout asks for confirmation first, and only the positive button goes on.
        AlertDialog confirm = alertSaying(main.getString(R.string.alert_sure_logout));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        waitForActivity(BoltLoginActivity.class, 5000);
        assertTrue(main.isFinishing());
        assertFalse(SessionManager.getInstance(app).isCompleteLogin());
        // Logout leaves no stored vehicles behind, as well as an incomplete session.
        assertTrue(RealmManager.getInstance().getDeviceArrayListWithExpired().isEmpty());
    }

    @Test
    public void expiredSubscriptionsAreListedAndBlockUseWhenAllExpired() {
        // right after logging in: one of four vehicles expired, the dialog names it and can be closed
        ActivityController<BoltMainActivity> main = logInToMain();
        // The subscription dialog is found by its renew button, and its message must name the one
        // expired vehicle.
        Dialog expired = shownDialogWith(R.id.txt_renewSubscription);
        assertTrue(((TextView) expired.findViewById(R.id.text_subscriptionAlertMsg)).getText().toString().contains("Bike 3"));
        // The dialog can be dismissed while some vehicles are still valid.
        assertTrue(shadowOf(expired).isCancelable());
        expired.findViewById(R.id.txt_renewSubscription).performClick();
        // Renew must open the subscriptions screen, and intents started before it are skipped by
        // `started`.
        started("the subscriptions screen", next -> new ComponentName(app, BoltSubscriptionsActivity.class).equals(next.getComponent()));

        // every subscription has run out: the dialog cannot be closed
        changeStore(db -> {
            for (JsonElement device : db.getAsJsonArray("devices")) {
                // A past expiration date on every device makes all four subscriptions expired.
                device.getAsJsonObject().addProperty("expirationTime", "2020-01-01T00:00:00.000+0000");
            }
        });
        // Pausing and resuming makes the screen check the subscriptions again with the changed
        // store.
        main.pause().resume();
        expired = shownDialogWith(R.id.txt_renewSubscription);
        assertTrue(((TextView) expired.findViewById(R.id.text_subscriptionAlertMsg)).getText().toString().contains("Car 1"));
        // With nothing left valid, the dialog can no longer be dismissed.
        assertFalse(shadowOf(expired).isCancelable());
    }

    @Test
    public void olderAppIsAskedToUpdateAndForcedBelowTheMinimumVersion() {
        // the store has a newer version (2) than this app (versionCode 1)
        changeStore(db -> db.getAsJsonObject("appVersion").addProperty("currentVersion", 2));
        ActivityController<BoltMainActivity> first = logInToMain();
        AlertDialog optional = alertSaying(app.getString(R.string.text_update_your_app));
        // An optional update can be dismissed.
        assertTrue(shadowOf((Dialog) optional).isCancelable());

        // version 2 becomes the minimum: the next start shows a dialog that cannot be closed
        first.close();
        changeStore(db -> db.getAsJsonObject("appVersion").addProperty("forcedUpdateVersion", 2));
        startMainAgain();
        AlertDialog update = alertSaying(app.getString(R.string.text_force_update_your_app));
        assertFalse(shadowOf((Dialog) update).isCancelable());
        // The forced dialog hides its negative button, leaving update as the only choice.
        assertEquals(View.GONE, update.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started("the store page", next -> Intent.ACTION_VIEW.equals(next.getAction()) && next.getDataString().startsWith("market://details?id="));
    }

    @Test
    public void connectivityChangesAreShownOnTheMainScreen() {
        BoltMainActivity main = logInToMain().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network makes the device look offline, and the broadcast tells the app's
        // receiver to check again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the offline banner", 5000, () -> shows(main, main.getString(R.string.snackbar_msg_no_internet)));

        // A connected Wi-Fi network is then set, and a second broadcast should bring the
        // back-online banner.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the back-online banner", 5000, () -> shows(main, main.getString(R.string.snackbar_msg_connection_established)));
    }

    @Test
    public void noCallCreditsLeftPromptsToBuySome() {
        // Credits are stored as the string "0", the way the server holds them.
        changeStore(db -> user(db, USER).addProperty("callCredits", "0"));
        logInToMain();
        Dialog prompt = shownDialogWith(R.id.btn_buyNow);
        // The prompt must come after the user's config was fetched from the server.
        assertNotNull(backend.lastRequest("getUserConfig"));
        prompt.findViewById(R.id.btn_buyNow).performClick();
        started("the call-credits screen", next -> new ComponentName(app, BoltCallCreditsActivity.class).equals(next.getComponent()));
    }

    @Test
    public void firstLaunchFetchesTheBranchHierarchy() {
        logInToMain();
        SessionManager session = SessionManager.getInstance(app);
        // Branches come in asynchronously, so the test waits until the list under parent id "0" is
        // filled.
        waitFor("the branches", 10000, () -> !session.getSubUserListFromId("0").isEmpty());
        // The hierarchy is requested for user id "1", the logged-in user on the backend.
        assertEquals("1", backend.lastRequest("getUserHierarchy").query("userId"));
        assertEquals("North Branch", session.getSubUserListFromId("0").get(0).getUserName());
        // The branch "North Branch" is mapped to the single device id "2".
        assertEquals(Collections.singletonList("2"), session.getDeviceIdAgainstUserName().get("North Branch"));
    }

    @Test
    public void bigFleetPositionsArePolledEveryMinute() {
        // 101 added vehicles plus the user's four make 105, enough for the app to treat the fleet
        // as big.
        addVehicles(101);
        logInToMain();
        // the device load and the first poll have read the positions
        waitFor("the first poll", 15000, () -> backend.requests().stream().filter(r -> r.key.equals("positions")).count() == 2);
        settle(300);

        backend.addPosition(1, 13.1, 77.7, 20, true);
        // Advancing the main looper's clock by one minute runs the next poll, which must pick up
        // the new position for device 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor("the polled position", 10000, () -> RealmManager.getInstance().getTrackerByDeviceId(1).getLatitude() == 13.1);
        assertEquals(77.7, RealmManager.getInstance().getTrackerByDeviceId(1).getLongitude(), 1e-9);
        // No socket request shows that positions came only from polling.
        assertNull(backend.lastRequest("socket"));
    }

    @Test
    public void bigFleetHasPushNotificationsTurnedOffOnFirstLaunch() {
        addVehicles(101);
        logInToMain();
        waitFor("notifications off", 15000, () -> !SessionManager.getInstance(app).getNotificationChoice());
        // The login request for a big fleet carries an empty push token.
        JsonObject sent = backend.lastRequest("sendLoginResponse").json().getAsJsonObject();
        assertEquals(USER, sent.get("userName").getAsString());
        assertEquals("", sent.get("token").getAsString());
        // `changeStore` is used here only to read under the lock, checking that the server saved
        // the empty token.
        changeStore(db -> assertEquals("", user(db, USER).get("pushToken").getAsString()));
    }

    // ---- helpers ----

    /** Gives the user that many more vehicles (copies of its first one) on the server. */
    private void addVehicles(int count) {
        changeStore(db -> {
            JsonObject first = db.getAsJsonArray("devices").get(0).getAsJsonObject();
            for (int i = 0; i < count; i++) {
                JsonObject device = first.deepCopy();
                device.addProperty("id", 100 + i);
                device.addProperty("name", "Van " + i);
                device.addProperty("uniqueId", "8620950600" + (100 + i));
                device.remove("positionId");
                db.getAsJsonArray("devices").add(device);
                user(db, USER).getAsJsonArray("deviceIds").add(100 + i);
            }
        });
    }

    /** Opens the main screen as the splash screen does on a later start of the app. */
    private ActivityController<BoltMainActivity> startMainAgain() {
        // The "showProgress" extra matches the splash-screen start, and adding the controller to
        // `screens` keeps it with the test's other opened screens.
        ActivityController<BoltMainActivity> main = Robolectric.buildActivity(BoltMainActivity.class, new Intent(app, BoltMainActivity.class).putExtra("showProgress", true)).setup();
        screens.add(main);
        return main;
    }

    /**
     * All edits of the store happen under the backend's lock, so they do not interleave with
     * requests being served.
     */
    private void changeStore(Consumer<JsonObject> change) {
        synchronized (backend) {
            change.accept(backend.store());
        }
    }

    /**
     * Finds a user by exact email, and fails the test with an `AssertionError` when none matches.
     */
    private static JsonObject user(JsonObject db, String email) {
        for (JsonElement user : db.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("email").getAsString().equals(email)) return user.getAsJsonObject();
        }
        throw new AssertionError("no user " + email);
    }

    /** Waits until the app starts an activity the intent of which fits. */
    private void started(String what, Predicate<Intent> fits) {
        // Each call to `getNextStartedActivity` takes an intent off the queue, so intents that do
        // not fit are dropped while the wait keeps polling for up to 5 seconds.
        waitFor(what, 5000, () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (fits.test(next)) return true;
            }
            return false;
        });
    }

    /** Whether a view of the screen (a snackbar included) shows the text. */
    private static boolean shows(BoltMainActivity main, String text) {
        // The search starts at the decor view, so a snackbar attached to the window is found too.
        return find(main.getWindow().getDecorView(), text) != null;
    }

    /**
     * Searches depth-first and counts only a shown `TextView` with exactly that text, so hidden
     * banners do not match.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
