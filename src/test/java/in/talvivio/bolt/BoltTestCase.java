package in.talvivio.bolt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import backend.Backend;

import in.talvivio.bolt.activity.BoltLoginActivity;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.SocketConnection;

import io.realm.Realm;

/**
 * Base of the app's tests: the backend stand-in (reset to its data file before each test), the
 * app's permissions granted, an empty local store, and the ways a test drives the app as a user
 * would (log in, wait for the screen the app starts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public abstract class BoltTestCase {

    protected static final String USER = "demo1";
    protected static final String PASSWORD = "demo123";

    protected Backend backend;
    protected Application app;
    /** Screens the test opened; closed after it, so that none of them acts in a later test. */
    protected final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUpApp() throws Exception {
        backend = Backend.start();
        backend.reset();
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        // As on a phone without Play services: Razorpay's checkout would otherwise wait for ever on it.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The socket listener and the event bus are one per process: forget what earlier tests left.
        SocketConnection.getInstance().disconnectSocket();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    /**
     * Lets what the test started finish before the next test wipes the store: background tasks
     * and server calls until the server has had no new request for a while, the main looper
     * (butterknife re-enables clicks on the next loop); then closes the screens the test opened.
     */
    @After
    public void finishQueuedWork() {
        try {
            int seen;
            do {
                seen = backend.requests().size();
                CountDownLatch queued = new CountDownLatch(1);
                AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
                waitFor("queued background work", 20000, () -> queued.getCount() == 0);
                settle(300);
            } while (backend.requests().size() != seen);
            screens.forEach(ActivityController::close);
        } catch (RuntimeException | AssertionError ignored) {
            // the test's own failure is what counts
        }
    }

    /**
     * Runs the main looper until the condition holds, or fails after three times the given time
     * (the given times suit a quiet machine; a busy or two-core one needs more).
     */
    protected void waitFor(String what, long maxMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 3 * maxMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Runs the main looper for a while, so that server answers arrive and are shown. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Waits until the app starts an activity of the given type and builds it as Android would. */
    protected <T extends Activity> T waitForActivity(Class<T> type, long maxMillis) {
        Intent[] started = new Intent[1];
        waitFor(type.getSimpleName(), maxMillis, () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (component != null && component.getClassName().equals(type.getName())) {
                    started[0] = next;
                    return true;
                }
            }
            return false;
        });
        ActivityController<T> screen = Robolectric.buildActivity(type, started[0]).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Logs in through the login screen as a user would, and returns the main screen it opens. */
    protected BoltMainActivity logIn(String user, String password) {
        ActivityController<BoltLoginActivity> controller = Robolectric.buildActivity(BoltLoginActivity.class).setup();
        screens.add(controller);
        BoltLoginActivity login = controller.get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(user);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        BoltMainActivity main = waitForActivity(BoltMainActivity.class, 30000);
        waitForVehicles();
        return main;
    }

    /**
     * Logs in through the login screen, then, as Android would, stops the login screen and starts
     * the main screen it opened; returns the main screen's controller.
     */
    protected ActivityController<BoltMainActivity> logInToMain() {
        ActivityController<BoltMainActivity> screen = Robolectric.buildActivity(BoltMainActivity.class, completeLogin()).setup();
        screens.add(screen);
        waitForVehicles();
        return screen;
    }

    /** Logs in through the login screen and stops it; returns the intent of the main screen it opened. */
    protected Intent completeLogin() {
        ActivityController<BoltLoginActivity> login = Robolectric.buildActivity(BoltLoginActivity.class).setup();
        screens.add(login);
        ((EditText) login.get().findViewById(R.id.edt_username)).setText(USER);
        ((EditText) login.get().findViewById(R.id.edt_loginPassword)).setText(PASSWORD);
        login.get().findViewById(R.id.login_submit).performClick();
        Intent[] main = new Intent[1];
        waitFor("the main screen", 30000, () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && new ComponentName(app, BoltMainActivity.class).equals(next.getComponent())) {
                main[0] = next;
            }
            return main[0] != null;
        });
        login.pause().stop();
        return main[0];
    }

    /** Waits until the main screen has stored the vehicles and their positions that it asked the server for. */
    protected void waitForVehicles() {
        waitFor("the vehicles", 15000, () -> !SessionManager.getInstance(app).isDeviceTaskRunning());
    }

    /** Waits until the screen shows no progress dialog: what it asked the server for has come. */
    protected void waitForLoaded(Activity screen) {
        waitFor(screen.getClass().getSimpleName() + " to load", 10000, () -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing() && screenOf(dialog) == screen));
    }

    /** The screen a dialog was made for (its context wraps the screen's). */
    private static Context screenOf(Dialog dialog) {
        Context context = dialog.getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** Waits until the app has shown a toast with this text. */
    protected void waitForToast(String text) {
        waitFor("the toast \"" + text + "\"", 10000, () -> ShadowToast.showedToast(text));
    }

    protected BoltMainActivity logIn() {
        return logIn(USER, PASSWORD);
    }

    /**
     * Waits for a showing dialog that fits and returns it, the newest if several do: a screen
     * behind the one under test may open or close its own dialogs at any time.
     */
    protected Dialog shownDialog(String what, Predicate<Dialog> fits) {
        Dialog[] found = new Dialog[1];
        waitFor(what, 10000, () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0 && found[0] == null; i--) {
                if (shown.get(i).isShowing() && fits.test(shown.get(i))) found[0] = shown.get(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The showing dialog that holds the given view. */
    protected Dialog shownDialogWith(int viewId) {
        return shownDialog("a dialog with " + app.getResources().getResourceEntryName(viewId), dialog -> dialog.findViewById(viewId) != null);
    }

    /** The showing alert with this title. */
    protected AlertDialog shownAlert(String title) {
        return (AlertDialog) shownDialog("the alert \"" + title + "\"", dialog -> dialog instanceof AlertDialog
                && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle())));
    }

    /** The showing alert whose message holds the text (for alerts without a title). */
    protected AlertDialog alertSaying(String text) {
        return (AlertDialog) shownDialog("a dialog saying " + text, dialog -> dialog instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(text));
    }

    /** The calendar's day cell for the date that a tap would select, null when it is disabled. */
    protected View enabledDay(MaterialCalendarView calendar, LocalDate date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        CalendarDay day = CalendarDay.from(c);
        calendar.setCurrentDate(day);
        settle(100);
        List<View> cells = new ArrayList<>();
        collectDays(calendar, cells);
        for (View cell : cells) {
            if (day.equals(dateOf(cell)) && cell.isEnabled()) return cell;
        }
        return null;
    }

    protected static void collectDays(View view, List<View> cells) {
        if (view instanceof CheckedTextView && view.getClass().getSimpleName().equals("DayView")) {
            cells.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectDays(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    protected static CalendarDay dateOf(View dayView) {
        try {
            Method getDate = dayView.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            return (CalendarDay) getDate.invoke(dayView);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text + " shown", view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle(100);
    }

    /** The user picks a photo (of the given bytes, served by the picker app) in the image picker the screen opened. */
    protected void answerImagePick(Activity screen, byte[] photo) {
        Uri uri = Uri.parse("content://media.example/images/" + System.nanoTime() + ".jpg");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(photo));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle(100);
    }
}
