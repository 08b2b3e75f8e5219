/*
 * Drives the app end to end under Robolectric. start() grants every requested permission, builds
 * SplashActivity and hands each screen to follow(). follow() idles the main looper in 100 ms steps
 * and builds every started activity, but only one from the app's own package becomes the current
 * screen. It stops at its deadline, or once more than 4 s pass after a first new screen or toast
 * with nothing new since. print() walks the visible views and each newly shown dialog, listing
 * non-empty texts, using the hint for an empty EditText. The toast count and the printed-dialog
 * set persist across calls, so each toast and dialog is reported once.
 */
package backend;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltLoginActivity;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: brings up the backend stand-in, launches SplashActivity under Robolectric,
 * follows the activities it starts and prints the screen it reaches (activity, visible texts,
 * dialogs, toasts). On the login screen it logs in (bolt.user / bolt.password, default the data
 * file's first user) and prints the main screen, then its vehicles tab (on a tall screen, so
 * that the list shows every vehicle).
 * <pre>
 * mvn -B -q test -Dtest=BoltStart -Dsurefire.failIfNoSpecifiedTests=false [-Dbolt.data=FILE] [-Dbolt.user=NAME -Dbolt.password=PW]
 * </pre>
 * Its name does not match surefire's test includes, so a plain "mvn test" does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class BoltStart {

    private static final long QUIET_MILLIS = 4000;
    /** The app's http logging (java.util.logging on the JVM), kept out of the printout. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");

    private final Application app = RuntimeEnvironment.getApplication();
    private final Set<Dialog> printedDialogs = Collections.newSetFromMap(new IdentityHashMap<>());
    private int toasts;

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        HTTP_LOG.setLevel(Level.WARNING);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        ShadowSettings.setCanDrawOverlays(true);

        Activity screen = follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), 20000);
        print(screen);

        if (screen instanceof BoltLoginActivity) {
            String user = System.getProperty("bolt.user");
            JsonObject stored = null;
            synchronized (backend) {
                for (JsonElement e : backend.store().getAsJsonArray("users")) {
                    if (user == null || user.equals(e.getAsJsonObject().get("email").getAsString())) {
                        stored = e.getAsJsonObject();
                        break;
                    }
                }
            }
            if (user == null) {
                user = stored.get("email").getAsString();
            }
            String password = System.getProperty("bolt.password", stored == null ? "" : stored.get("password").getAsString());
            System.out.println("== logging in as " + user);
            ((EditText) screen.findViewById(R.id.edt_username)).setText(user);
            ((EditText) screen.findViewById(R.id.edt_loginPassword)).setText(password);
            screen.findViewById(R.id.login_submit).performClick();
            screen = follow(screen, 40000);
            print(screen);
        }

        if (screen instanceof BoltMainActivity) {
            System.out.println("== vehicles tab");
            screen.findViewById(R.id.layout_vehicles).performClick();
            screen = follow(screen, QUIET_MILLIS);
            print(screen);
        }
    }

    /**
     * Runs the main looper (with the clock) and builds every activity the app starts, until
     * nothing new has happened for a while after a new screen or toast, or the time is up.
     * Returns the app's latest screen.
     */
    private Activity follow(Activity current, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis, lastChange = System.currentTimeMillis();
        boolean changed = false;
        while (System.currentTimeMillis() < end && !(changed && System.currentTimeMillis() - lastChange > QUIET_MILLIS)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
                changed = true;
                lastChange = System.currentTimeMillis();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(40);
                continue;
            }
            ComponentName component = next.getComponent();
            if (component == null) {
                System.out.println("== (intent for another app: " + next + ")");
                continue;
            }
            try {
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                Activity started = Robolectric.buildActivity(type, next).setup().get();
                if (type.getName().startsWith(R.class.getPackage().getName() + ".")) {
                    System.out.println("== started " + type.getSimpleName());
                    current = started;
                    changed = true;
                    lastChange = System.currentTimeMillis();
                }
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("== could not start " + component.getClassName() + ": " + e);
                for (StackTraceElement frame : e.getStackTrace()) {
                    if (frame.getClassName().startsWith(R.class.getPackage().getName())) {
                        System.out.println("     at " + frame);
                    }
                }
            }
        }
        return current;
    }

    private void print(Activity activity) {
        System.out.println("== screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && printedDialogs.add(dialog)) {
                System.out.println("== dialog:");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 || !(view instanceof EditText) ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                String id = "";
                int idPackage = view.getId() >>> 24;
                if (idPackage == 0x7f || idPackage == 0x01) {
                    try {
                        id = view.getResources().getResourceEntryName(view.getId()) + ": ";
                    } catch (RuntimeException ignored) {
                        // an id without a resource name
                    }
                }
                System.out.println("  " + id + text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
